/*
 * Base for audio players that holds a shared play state and three optional listeners. Subclasses
 * implement opening, seeking, timing, volume and transport, and report through setState and
 * setError. setState tells the state listener only when the value really changes, and tells the
 * completion listener every time 3 is set. setError forwards a message together with the current
 * state.
 */
package player.core;

import com.elvator.common.LogUtil;

public abstract class AbstractPlayer {
    public interface CompletionListener {
        /**
         * 完成当前播放时调用此接口
         */
        void onCompletion(AbstractPlayer ap);
    }

    public interface ErrorListener {
        /**
         * <p>出错时调用此接口
         */
        boolean onError(AbstractPlayer ap, int err, String msg);
    }

    public interface StateListener {
        /**
         * <p>状态变化时调用此接口
         */
        void onStateChanged(AbstractPlayer ap);
    }

    protected CompletionListener completionListener = null;
    protected ErrorListener errorListener = null;
    protected StateListener stateListener = null;

    public void setCompletionListener(CompletionListener l) {
        this.completionListener = l;
    }

    public void setErrorListener(ErrorListener el) {
        this.errorListener = el;
    }

    public void setStateListener(StateListener sl) {
        this.stateListener = sl;
    }

    private String errorMessage;

    /**
     * The err argument passed on is the current play state, not an error code, and the listener's
     * boolean result is not used; a null message is stored and logged but not reported.
     */
    protected final void setError(String msg) {
        errorMessage = msg;
        LogUtil.d("Util_", "lastError : " + msg);
        if (errorMessage != null && errorListener != null) {
            errorListener.onError(this, state, errorMessage);
        }
    }

    /**
     * 开始播放url音频
     */
    public abstract boolean open(String url, String ua);

    public abstract void seekTo(int pos);

    /**
     * @return ms
     */
    public abstract int getDuration();

    /**
     * @return ms
     */
    public abstract int getPosition();

    public abstract void setVolume(float l, float r);

    // 0: 停止或出错, 1: 暂停, 2: 播放中, 3: 播放结束或已释放
    private volatile int state = 0;

    /**
     * 更新状态，状态变化时通知状态监听器，状态为3时通知完成监听器
     */
    public void setState(int state) {
        int lastState = this.state;
        this.state = state;
        if (lastState != state && stateListener != null) {
            stateListener.onStateChanged(this);
        }
        // Completion fires on each call with 3, even when the state already was 3, while the state
        // listener hears only of changes; for example 2, then 3, then 3 gives one state change and
        // two completions.
        if (state == 3) {
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        }
    }

    public int getState() { return this.state; }

    public boolean isPaused() { return getState() == 1; }
    public boolean isPlaying() { return getState() == 2; }

    public abstract void pause();
    public abstract void stop();
    public abstract void resume();

    /**
     * Only calls stop; no source is reopened here.
     */
    public void restart() {
        stop();
    }
}
