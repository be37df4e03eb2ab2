/*
 * Holds one shared flash mode and autofocus flag, created on the first getInstance call and reused
 * after that. cycleMode steps mode through 0, 1, 2 and back to 0, and sets label to "off", "auto"
 * or "torch" to match, so getMode and getLabel always agree.
 */
package storage;

public class FlashMode {
    private static FlashMode instance = null;
    /**
     * Autofocus, on until the focus button turns it off. Independent of mode; cycleMode never
     * changes it.
     */
    private boolean autoFocus = true;
    private int mode = 0;

    private String label = "off";

    public static FlashMode getInstance() {
        if (instance == null) {
            instance = new FlashMode();
        }

        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public void toggleAutoFocus() {
        this.autoFocus = !this.autoFocus;
    }

    /**
     * From 1, or any value other than 0 and 2, the else branch moves to 2 and "torch".
     */
    public void cycleMode() {
        if (this.mode == 2) {
            this.mode = 0;
            this.label = "off";
        }
        else if (this.mode == 0){
            this.mode = 1;
            this.label = "auto";
        }
        else {
            this.mode = 2;
            this.label = "torch";
        }
    }
}
