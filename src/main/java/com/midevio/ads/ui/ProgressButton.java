package com.midevio.ads.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button that fills from the left with its progress (0-100) and shows a label over it.
 */
public class ProgressButton extends TextView {

    public int progress;
    public final Paint progressPaint = new Paint();

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(Color.rgb(255, 140, 0));
    }

    /**
     * The download progress, shown as the fill and as "N%".
     */
    public void setProgress(int progress) {
        setProcessWithoutText(progress);
        setText(progress + "%");
    }

    /**
     * The progress as the fill alone; the label stays.
     */
    public void setProcessWithoutText(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProcessText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        super.onDraw(canvas);
    }
}
