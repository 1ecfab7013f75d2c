/*
 * Continuation frame for L_2.z. On resume it stores the result, sets the sign bit of label, and
 * re-enters L_2.z with itself.
 */
package app.room;

import O6.g_2;

import T5.f_2;

import Y2.v_2;

import androidx.room.L_2;

public final class RoomSuspendContinuation extends V5.c_2 {
    public g_2 scope;
    public v_2 owner;

    public RoomSuspendContinuation(f_2 continuation) {
        super(continuation);
    }


    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return L_2.z(null, this);
    }
}
