/*
 * A single-constant enum whose only value is SpeechDialog.
 */
package in.veldelia.util;

public enum NextExecute {
    SpeechDialog
}
