/*
 * Coroutine body that frees storage in three independent steps: removing entries under the app's
 * external Temp directory, clearing the Coil disk cache, and clearing the Glide disk cache. Each
 * step catches its own exception, logs it under the RepairLiveOperations tag and counts zero, so
 * one failure never stops the next step. The result bundles the Temp count and bytes, the force
 * flag, and the summed bytes freed from both image caches.
 */
package app.repair;

import android.content.Context;
import android.util.Log;

import app.function.BinaryFunction;

import java.io.File;

import tw.zallevia.voler.TaiwanCloudLibraryApplication;

public final class RepairLiveOperationsTask extends V5.i_2 implements BinaryFunction {
    public final boolean force;
    public final TaiwanCloudLibraryApplication application;
    public final RepairLiveOperations repository;

    public RepairLiveOperationsTask(
            boolean force, TaiwanCloudLibraryApplication application, RepairLiveOperations repository, T5.f_2 continuation) {
        super(2, continuation);
        this.force = force;
        this.application = application;
        this.repository = repository;
    }

    @Override
    public final T5.f_2 create(Object value, T5.f_2 continuation) {
        return new RepairLiveOperationsTask(force, application, repository, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh task bound to the given continuation and runs it at once; the first
        // argument is only cast.
        return ((RepairLiveOperationsTask) create((q6.v_2) p1, (T5.f_2) p2)).invokeSuspend(O5.r.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        U5.a_2 suspended = U5.a_2.COROUTINE_SUSPENDED;
        a.a_2.R(result);
        boolean force = this.force;
        // The application object serves as the Android Context for every directory and cache
        // lookup.
        Context context = this.application;
        // Stays EMPTY when force is true, when the Temp directory or its listing is null, or when
        // the step throws.
        StorageCleanupResult tempResult = StorageCleanupResult.EMPTY;

        // Invoke file cleanup

        if (!force) {
            try {
                // getExternalFilesDir returns null when external storage is unavailable.
                File tempDir = context.getExternalFilesDir("Temp");
                // listFiles returns null on an I/O error or when the path is not a directory.
                File[] files = tempDir != null ? tempDir.listFiles() : null;
                if (files != null) {
                    int count = 0;
                    long bytes = 0L;
                    for (File file : files) {
                        // Size is taken first because File.length() reports 0 once a path no
                        // longer exists.
                        long fileBytes;
                        if (file.isDirectory()) {
                            a6.h_2 walk = a6.j_2.b0(file, a6.i_2.TOP_DOWN);
                            n6.e_2 entries = n6.i_2.U(walk, new P2.c_2(19));
                            a6.f_2 iterator = new a6.f_2(entries);
                            fileBytes = 0L;
                            while (iterator.hasNext()) {
                                fileBytes = ((File) iterator.next()).length() + fileBytes;
                            }
                        } else {
                            fileBytes = file.length();
                        }
                        // Whether the entry still exists after this call decides if it is counted
                        // below.
                        a6.j_2.Z(file);
                        // Only entries that are really gone count as cleaned
                        if (!file.exists()) {
                            // Two entries of 100 and 300 bytes that are both gone give count 2 and
                            // bytes 400; one still present adds nothing.
                            count++;
                            bytes += fileBytes;
                        }
                    }
                    tempResult = new StorageCleanupResult(count, bytes);
                }
            } catch (Exception error) {
                // Counts gathered before the failure are dropped, because tempResult is assigned
                // only after the loop finishes.
                k2.a_2.s(error, new StringBuilder("cleanup temp failed: "), "RepairLiveOperations");
            }
        }

        // Invoke Coil

        long coilBytes;
        try {
            // The cache comes from a lazy value and may be null, which counts as 0 bytes.
            S2.i_2 diskCache = (S2.i_2) ((O2.x_2) O2.B_2.a(context)).a_3.d.getValue();
            if (diskCache == null) {
                coilBytes = 0L;
            } else {
                long beforeBytes;
                long afterBytes;
                S2.f_2 cache = diskCache.b;
                // The before size and the after size are each read inside a synchronized block on
                // the same monitor object.
                synchronized (cache.k) {
                    cache.t();
                    beforeBytes = cache.l;
                }
                diskCache.a();
                S2.f_2 clearedCache = diskCache.b;
                synchronized (clearedCache.k) {
                    clearedCache.t();
                    afterBytes = clearedCache.l;
                }
                // Before 5,000,000 and after 1,000,000 gives 4,000,000 freed; if the cache grew
                // meanwhile, the negative difference is clamped to 0.
                coilBytes = beforeBytes - afterBytes;
                if (coilBytes < 0L) {
                    coilBytes = 0L;
                }
            }
        } catch (Exception error) {
            k2.a_2.s(error, new StringBuilder("clear Coil disk cache failed: "), "RepairLiveOperations");
            coilBytes = 0L;
        }

        // Invoke Glide

        long glideBytes = 0L;
        try {
            File cacheDir = context.getCacheDir();
            File glideDir = null;
            if (cacheDir != null) {
                File candidate = new File(cacheDir, "image_manager_disk_cache");
                // mkdirs returns false when the directory already exists, so an existing directory
                // is still accepted; if creation fails and nothing is there, glideDir stays null.
                if (!candidate.mkdirs()) {
                    if (candidate.exists() && candidate.isDirectory()) {
                        glideDir = candidate;
                    }
                } else {
                    glideDir = candidate;
                }
            } else if (Log.isLoggable("Glide", 6)) {
                Log.e("Glide", "default disk cache dir is null");
            }

            long beforeBytes;
            if (glideDir != null) {
                // Sums the lengths of the walked entries that pass the P2.c_2(19) filter.
                n6.e_2 entries = n6.i_2.U(a6.j_2.b0(glideDir, a6.i_2.TOP_DOWN), new P2.c_2(19));
                a6.f_2 iterator = new a6.f_2(entries);
                beforeBytes = 0L;
                while (iterator.hasNext()) {
                    beforeBytes += ((File) iterator.next()).length();
                }
            } else {
                beforeBytes = 0L;
            }

            com.bumptech.glide.b_2 glide = com.bumptech.glide.b_2.b(context);
            // When H3.o_2.g() is false this throws, and the catch below logs it with glideBytes
            // left at 0.
            if (!H3.o_2.g()) {
                throw new IllegalArgumentException("You must call this method on a background thread");
            }
            glide.c.f.a().clear();

            long afterBytes;
            if (glideDir != null) {
                n6.e_2 entries = n6.i_2.U(a6.j_2.b0(glideDir, a6.i_2.TOP_DOWN), new P2.c_2(19));
                a6.f_2 iterator = new a6.f_2(entries);
                afterBytes = 0L;
                while (iterator.hasNext()) {
                    afterBytes += ((File) iterator.next()).length();
                }
            } else {
                afterBytes = 0L;
            }

            // A negative difference is ignored, leaving glideBytes at 0; the final total is
            // coilBytes plus glideBytes.
            long size = beforeBytes - afterBytes;
            if (size >= 0L) {
                glideBytes = size;
            }
        } catch (Exception error) {
            // glideBytes is assigned only after both measurements, so any failure leaves it at 0.
            k2.a_2.s(error, new StringBuilder("clear Glide disk cache failed: "), "RepairLiveOperations");
        }

        // Invoke finish

        return new TemporaryCleanupResult(tempResult, force, coilBytes + glideBytes);
    }
}
