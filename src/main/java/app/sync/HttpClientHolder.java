package app.sync;

import java.util.concurrent.TimeUnit;

public final class HttpClientHolder {
    public final B6.B_2 client;

    /**
     * Builds a separate client from the settings of base; only the two values set below differ.
     */
    public HttpClientHolder(B6.B_2 base) {
        B6.A_2 builder = new B6.A_2();
        builder.a = base.c;
        builder.b = base.e;
        // Lists f and g are appended into the builder's own lists c and d rather than shared.
        P5.x_2.p0(builder.c, (Iterable) base.f);
        P5.x_2.p0(builder.d, (Iterable) base.g);
        builder.e = base.h;
        builder.f = base.i;
        builder.g = base.j;
        builder.h = base.k_2;
        builder.i = base.l;
        builder.j = base.m;
        builder.k = base.n;
        builder.l = base.o;
        builder.m = base.p;
        builder.n = base.q;
        builder.o = base.r;
        builder.p = base.s;
        builder.q = base.t;
        builder.r = base.u;
        builder.s = base.v;
        builder.t = base.w;
        builder.u = base.x;
        builder.v = base.y;
        builder.w = base.z;
        builder.x = base.A;
        builder.y = base.B;
        builder.z = base.C;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // a and b are overridden with 30 after the copy, so the values base had for them are
        // discarded.
        builder.a(30L);
        builder.b(30L);
        this.client = new B6.B_2(builder);
    }
}
