/*
 * Builds two int lookup tables, sized by the value counts of RepairTrigger and LiveOperationState,
 * writing 1, 2 and 3 into slots 0, 1 and 2. Each write follows a read of a static field and is
 * wrapped in a NoSuchFieldError catch, so a missing field leaves that slot at 0 instead of failing
 * class initialization.
 */
package app.repair;

public abstract class StateSwitchMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        // Slots past index 2 keep Java's default 0; with five values the table is [1, 2, 3, 0, 0].
        int[] triggerMapping = new int[RepairTrigger.values().length];
        try {
            RepairTrigger entry = RepairTrigger.ACCOUNT_CHANGED;
            // The local is read only for the field access that may raise NoSuchFieldError.
            triggerMapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            RepairTrigger entry = RepairTrigger.ACCOUNT_CHANGED;
            triggerMapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            RepairTrigger entry = RepairTrigger.ACCOUNT_CHANGED;
            triggerMapping[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = triggerMapping;
        // Same scheme as the first table; each guarded read is LiveOperationState.companion.
        int[] stateMapping = new int[LiveOperationState.values().length];
        try {
            RepairLiveOperations entry = LiveOperationState.companion;
            stateMapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            RepairLiveOperations entry = LiveOperationState.companion;
            stateMapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            RepairLiveOperations entry = LiveOperationState.companion;
            stateMapping[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$1 = stateMapping;
    }
}
