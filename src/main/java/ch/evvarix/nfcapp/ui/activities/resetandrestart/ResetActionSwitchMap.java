/*
 * Maps each RestartAction ordinal to a case number, RESET 1 and RESTART 2, so the numbers do not
 * depend on declaration order (RESTART is declared first).
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart;

public final class ResetActionSwitchMap {
    public static final int[] $SwitchMap$ch$evvarix$nfcapp$ui$activities$resetandrestart$RestartAction = new int[RestartAction.values().length];

    static {
        $SwitchMap$ch$evvarix$nfcapp$ui$activities$resetandrestart$RestartAction[RestartAction.RESET.ordinal()] = 1;
        $SwitchMap$ch$evvarix$nfcapp$ui$activities$resetandrestart$RestartAction[RestartAction.RESTART.ordinal()] = 2;
    }
}
