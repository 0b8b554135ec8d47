package colorwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of colour dots in rings: the hue follows the angle and the saturation grows from the
 * white centre to the pure hues of the outer ring. A touch selects the nearest dot.
 */
public class ColorWheelView extends View {
    public enum WheelType {
        /** Dots that grow from the centre outward, like petals. */
        FLOWER(0.2f);

        /** How much a dot's radius grows, as a share of the ring step, from centre to rim. */
        final float growth;

        WheelType(float growth) {
            this.growth = growth;
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelType wheelType = WheelType.FLOWER;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorWheelView(Context context) {
        super(context);
    }

    public void setWheelType(WheelType wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    /** The number of rings, the centre dot included. */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(side, side);
    }

    private float ringStep() {
        return Math.min(getWidth(), getHeight()) / 2f / density;
    }

    private static int dotsInRing(int ring) {
        return ring == 0 ? 1 : 6 * ring;
    }

    /** The colour of dot i of a ring: hue by angle, saturation by ring. */
    private int dotColor(int ring, int i) {
        float hue = 360f * i / dotsInRing(ring);
        return Color.HSVToColor(new float[]{hue, (float) ring / (density - 1), 1f});
    }

    private float dotX(int ring, int i) {
        return getWidth() / 2f + ring * ringStep() * (float) Math.cos(2 * Math.PI * i / dotsInRing(ring));
    }

    private float dotY(int ring, int i) {
        return getHeight() / 2f - ring * ringStep() * (float) Math.sin(2 * Math.PI * i / dotsInRing(ring));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = ringStep();
        for (int ring = 0; ring < density; ring++) {
            float radius = step * (0.25f + wheelType.growth * ring / density);
            for (int i = 0; i < dotsInRing(ring); i++) {
                int color = dotColor(ring, i);
                float x = dotX(ring, i);
                float y = dotY(ring, i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawCircle(x, y, radius, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(x, y, radius + 2, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float best = Float.MAX_VALUE;
        for (int ring = 0; ring < density; ring++) {
            for (int i = 0; i < dotsInRing(ring); i++) {
                float dx = dotX(ring, i) - event.getX();
                float dy = dotY(ring, i) - event.getY();
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    selectedColor = dotColor(ring, i);
                }
            }
        }
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }
}
