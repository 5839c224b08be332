/*
 * Tracks the vertical position of pull-to-refresh content and answers threshold questions about
 * it. Touch events feed onPressDown, onMove and onRelease. Callers move the content by the scaled
 * offsetY and then report the new position through setCurrentPos. setCurrentPos keeps the previous
 * position, and the "just"/"cross" predicates compare previous and current against 0, the header
 * height, the refresh offset and the position saved at refresh completion.
 */
package in.srain.cube.views.ptr.indicator;

import android.graphics.PointF;

public class PtrIndicator {

    protected int mOffsetToRefresh = 0;
    private PointF mPtLastMove = new PointF();
    private int mCurrentPos = 0;
    private int mLastPos = 0;
    private int mPressedPos = 0;
    private float mOffsetX;
    private float mOffsetY;
    private float mResistance = 1.7f;
    /**
     * Refresh offset = header height × this ratio. For example, a header of 100 with ratio 1.2
     * gives 120, truncated to int.
     */
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private int mHeaderHeight;
    private boolean mIsUnderTouch = false;
    /**
     * A negative value means "use the header height", as getOffsetToKeepHeaderWhileLoading shows.
     */
    private int mOffsetToKeepHeaderWhileLoading = -1;
    private int mRefreshCompleteY = 0;

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
        // Both this setter and setHeaderHeight recompute the offset, so they may be called in
        // either order.
        mOffsetToRefresh = (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public void setResistance(float resistance) {
        this.mResistance = resistance;
    }

    public boolean goDownCrossFinishPosition() {
        return mCurrentPos >= mRefreshCompleteY;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public boolean hasJustLeftStartPosition() {
        // This is true only on the first move away from 0, because the previous position must
        // still be 0.
        return mLastPos == 0 && hasLeftStartPosition();
    }

    public boolean hasJustBackToStartPosition() {
        return mLastPos != 0 && isInStartPosition();
    }

    public boolean hasJustReachedHeaderHeightFromTopToBottom() {
        return mLastPos < mHeaderHeight && mCurrentPos >= mHeaderHeight;
    }

    public boolean hasLeftStartPosition() {
        return mCurrentPos > 0;
    }

    public boolean hasMovedAfterPressedDown() {
        return mCurrentPos != mPressedPos;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == 0;
    }

    public boolean isOverOffsetToKeepHeaderWhileLoading() {
        return mCurrentPos > getOffsetToKeepHeaderWhileLoading();
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= mOffsetToRefresh;
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public int getOffsetToKeepHeaderWhileLoading() {
        if (mOffsetToKeepHeaderWhileLoading >= 0) {
            return mOffsetToKeepHeaderWhileLoading;
        } else {
            return mHeaderHeight;
        }
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public void onUIRefreshComplete() {
        // This saves the position at completion so that goDownCrossFinishPosition can test whether
        // the content has since come back down to or past it.
        mRefreshCompleteY = mCurrentPos;
    }

    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        // This remembers the position at press time, so hasMovedAfterPressedDown can tell a drag
        // from a tap.
        mPressedPos = mCurrentPos;
        mPtLastMove.set(x, y);
    }

    public void setHeaderHeight(int height) {
        this.mHeaderHeight = height;
        mOffsetToRefresh = (int) (mRatioOfHeaderHeightToRefresh * this.mHeaderHeight);
    }

    /**
     * Only the vertical delta is divided by resistance. A 17 px finger move with resistance 1.7
     * gives offsetY 10, while X stays raw. The last point is then updated, so each call measures
     * from the previous event.
     */
    public final void onMove(float x, float y) {
        float offsetY = (y - mPtLastMove.y) / mResistance;
        float offsetX = x - mPtLastMove.x;
        this.mOffsetX = offsetX;
        this.mOffsetY = offsetY;
        mPtLastMove.set(x, y);
    }

    public final void setCurrentPos(int current) {
        // The current position shifts into mLastPos; without this the transition predicates could
        // not detect crossings.
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public boolean willOverTop(int x) {
        return x < 0;
    }

    public float getCurrentPercent() {
        // A zero header height returns 0 rather than dividing by zero. Position 50 with header 100
        // gives 0.5.
        return mHeaderHeight == 0 ? 0.0f : 1.0f * mCurrentPos / mHeaderHeight;
    }

    public boolean crossRefreshLineFromTopToBottom() {
        // With a refresh offset of 120, a move from 110 to 125 is true, and a move from 125 to 130
        // is false.
        return mLastPos < mOffsetToRefresh && mCurrentPos >= mOffsetToRefresh;
    }

    public float getRatioOfHeaderToHeightRefresh() {
        return mRatioOfHeaderHeightToRefresh;
    }

    public float getResistance() {
        return mResistance;
    }

    public boolean isAlreadyHere(int pos) {
        return mCurrentPos == pos;
    }
}
