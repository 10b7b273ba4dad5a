/*
 * A callback that receives one boolean check state when notified.
 */
package cn.belnovia.view;

public interface OnChangedListener {
    public abstract void OnChanged(boolean CheckStates);
}
