package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.jvm.functions.Function1;

/**
 * byte[] → Bitmap decoder with optional downsampling + safety ceiling.
 *
 *  1. inJustDecodeBounds 取原始尺寸
 *  2. 依 maxLongEdge 算 inSampleSize（2 的次方）
 *  3. 若結果仍超 SAFETY_CEILING_BYTES，繼續放大 sample size 直到安全
 *  4. RGB_565 用在 sample > 1：減半 ARGB_8888 字節數
 *  5. 再以 Bitmap.createScaledBitmap 縮到 maxLongEdge（可省略 — caller param）
 */
public final class BitmapDownsampler {

    /** 解碼結果的估算上限（80 MiB，以 4 bytes/pixel 計）。 */
    private static final long SAFETY_CEILING_BYTES = 83886080L;

    /**
     * 從 [bytes] 解出 Bitmap，依 [maxLongEdge] 自動降採樣。
     *
     * Failure 走 [onFailure]（回傳 null），不 throw。
     *
     * [onSampled] 在實際套用 sampleSize > 1 時被呼叫。
     *
     * [defaultsMask]：bit 2 → maxLongEdge 視為 null；bit 8 → onSampled 視為 null。
     */
    public static Bitmap decodeSampled(
            byte[] bytes,
            Integer maxLongEdge,
            Function1<Object, ?> onSampled,
            Function1<? super Throwable, ?> onFailure,
            int defaultsMask) {
        // Bit 2 and bit 8 force these defaults, whatever the caller passed.
        if ((defaultsMask & 2) != 0) {
            maxLongEdge = null;
        }
        if ((defaultsMask & 8) != 0) {
            onSampled = null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            int w = bounds.outWidth;
            int h = bounds.outHeight;
            // The bounds-only pass allocates no pixels; a non-positive size means the data was not
            // recognised as an image.
            if (w <= 0 || h <= 0) {
                onFailure.invoke(new IllegalStateException("無法辨識影像：" + bytes.length + " bytes"));
                return null;
            }

            // 估算按 ARGB_8888 = 4 bytes/pixel，以「原始未降採樣」尺寸計
            long estimate = (long) w * h * 4L;

            int sample = 1;
            // maxLongEdge：取最大的 2 次方 sample，使解碼後長邊仍 ≥ maxLongEdge
            if (maxLongEdge != null && maxLongEdge > 0) {
                int longEdge = Math.max(w, h);
                // Example: long edge 4000 with maxLongEdge 1000 gives sample 4, so the decoded
                // long edge is 1000.
                while (longEdge / (sample * 2) >= maxLongEdge) {
                    sample *= 2;
                }
            }

            // safety ceiling：降採樣後仍超過 ceiling 就繼續 ×2
            while (true) {
                // Example: 10000×10000 needs sample 4, since 2500×2500×4 = 25,000,000 is under
                // 83,886,080.
                long sampledSize = (long) (w / sample) * (h / sample) * 4L;
                if (sampledSize <= SAFETY_CEILING_BYTES) {
                    break;
                }
                sample *= 2;
            }

            // The report carries the original dimensions and the unsampled estimate, not the
            // decoded size.
            if (sample > 1 && onSampled != null) {
                onSampled.invoke(new DownsampleReport(w, h, sample, estimate));
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            // sample > 1 用 RGB_565（節省一半記憶體），否則保持預設設定
            if (sample > 1) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            Bitmap raw = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            if (raw == null) {
                onFailure.invoke(new IllegalStateException("BitmapFactory 回傳 null：" + bytes.length + " bytes"));
                return null;
            }
            if (maxLongEdge == null) {
                return raw;
            }
            // Trims what the power-of-two sample left over, e.g. 3000 → 1500 → 1000 for
            // maxLongEdge 1000.
            return downscale(raw, maxLongEdge);
        } catch (OutOfMemoryError e) {
            onFailure.invoke(e);
        } catch (Exception e) {
            onFailure.invoke(e);
        }
        return null;
    }

    /**
     * 把 [src] 縮到 longEdge ≤ maxLongEdge（保留比例）。舊 bitmap 主動 recycle 避免記憶體累積。
     */
    public static Bitmap downscale(Bitmap src, int maxLongEdge) {
        int longEdge = Math.max(src.getWidth(), src.getHeight());
        if (longEdge <= maxLongEdge) {
            return src;
        }
        double ratio = (double) maxLongEdge / longEdge;
        // Clamped to 1 so very thin images keep a valid size, e.g. 4000×1 at ratio 0.25.
        int targetW = Math.max(1, (int) Math.round(src.getWidth() * ratio));
        int targetH = Math.max(1, (int) Math.round(src.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(src, targetW, targetH, /* filter = */ true);
        // createScaledBitmap may hand back src itself, and recycling it then would destroy the
        // result.
        if (scaled != src) {
            src.recycle();
        }
        return scaled;
    }

}
