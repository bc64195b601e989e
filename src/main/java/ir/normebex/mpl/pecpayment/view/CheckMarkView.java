/*
 * Draws a check-mark bitmap centred in the view and reveals it from left to right.
 * playCheckAnimation waits 500 ms, then resetAnimation zeroes progress and sizes the step;
 * advanceAnimation repeats every 10 ms, redrawing and adding the step to progress, until progress
 * reaches 1, then posts the stored end action. onDraw paints white over everything to the right of
 * progress times the width.
 */
package ir.normebex.mpl.pecpayment.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import ir.normebex.mpl.pecpayment.R;

public class CheckMarkView extends View {

    private Handler handler = new Handler();
    private float progress = 0;
    private float step = 0;
    private Bitmap checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_pec);
    private Paint paint = new Paint();
    private Runnable endAction;

    public CheckMarkView(Context context) {
        super(context);
    }

    public CheckMarkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CheckMarkView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = (canvas.getWidth() - checkBitmap.getWidth()) / 2;
        int y = (canvas.getHeight() - checkBitmap.getHeight()) / 2;
        canvas.drawBitmap(checkBitmap, x, y, paint);
        // A white cover hides the part of the bitmap not yet revealed
        paint.setColor(Color.WHITE);
        canvas.drawRect((int) (progress * canvas.getWidth()), 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    public final void resetAnimation() {

        progress = 0;
        // The step is 5 divided by the width in whole dp, so a 360 dp view gets 5/360, about
        // 0.014, and ends after about 72 ticks of 10 ms. At width 0 the float division gives
        // Infinity, so the animation ends after a single tick.
        step = 5f / (int) (getWidth() / Resources.getSystem().getDisplayMetrics().density);
        advanceAnimation();
    }

    public final void playCheckAnimation(Runnable endAction) {
        this.endAction = endAction;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                resetAnimation();
            }
        }, 500);
    }

    private void advanceAnimation() {

        if (progress >= 1.0f) {
            if (endAction != null) {
                handler.post(endAction);
            }
            return;
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                invalidate();
                progress += step;
                advanceAnimation();

            }
        }, 10);
    }

}
