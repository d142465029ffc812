package dialog;

/**
 * The dialog button that was pressed.
 */
public enum DialogAction {
    NEGATIVE
}
