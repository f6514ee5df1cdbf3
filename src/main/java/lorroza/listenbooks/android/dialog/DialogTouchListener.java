/*
 * Contract for a dialog's owner to receive the key presses and touch events it forwards.
 */
package lorroza.listenbooks.android.dialog;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface DialogTouchListener {
    public boolean keyHandle(int keyCode, KeyEvent event) ;
    public void touchHandle(MotionEvent motionEvent);
}
