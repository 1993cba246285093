/*
 * Turns a touch gesture over a 3x3 dot grid into an ordered list of distinct cells and draws it.
 * onTouchEvent starts a fresh list on finger down, addCellAt appends the dot under the finger, and
 * lifting hands a copy to the listener. onDraw paints the list in the colour of displayMode, which
 * the owning screen can set to Wrong.
 */
package com.syreza.dog.pattern.lockscreen.locker.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern grid. A touch that runs across the dots draws a pattern; the listener hears the
 * start, each dot added, and the finished pattern when the finger lifts.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern, MotionEvent event);

        void onPatternDetected(List<Cell> pattern);
    }

    /** One dot of the grid; there is a single instance per position. */
    public static final class Cell {
        /**
         * Filled once for all nine positions; Cell has no equals, so the list's contains relies on
         * of() always returning these same objects.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    private final ArrayList<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private boolean tactileFeedbackEnabled = true;
    /**
     * True from finger down until up or cancel; it gates adding cells and the line that trails the
     * finger.
     */
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from an empty list and the Correct colour, set directly
                // because the invalidate below redraws anyway.
                pattern.clear();
                displayMode = DisplayMode.Correct;
                inProgress = true;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                // The down event can already pick up the first dot.
                addCellAt(event);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event);
                break;
            case MotionEvent.ACTION_UP:
                // Clearing inProgress drops the trailing line, but the list is kept so the
                // finished pattern stays drawn, in whatever mode the listener then sets. The
                // listener gets a copy, and a lift that touched no dot reports cleared instead.
                inProgress = false;
                if (onPatternListener != null) {
                    if (pattern.isEmpty()) {
                        onPatternListener.onPatternCleared();
                    } else {
                        onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                pattern.clear();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps getting the move and up events.
        return true;
    }

    /** Adds the dot under the finger when the touch is within a third of a cell of its centre. */
    private void addCellAt(MotionEvent event) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Example on a 300 by 300 view: cells are 100 wide, and a touch at (180, 50) gives column
        // 1, row 0.
        int column = (int) (event.getX() / cellWidth);
        int row = (int) (event.getY() / cellHeight);
        // Touches at or past the right or bottom edge give index 3 and are ignored.
        if (!inProgress || row < 0 || row > 2 || column < 0 || column > 2) {
            return;
        }
        float dx = event.getX() - cellWidth * (column + 0.5f);
        float dy = event.getY() - cellHeight * (row + 0.5f);
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        Cell cell = Cell.of(row, column);
        // That cell's centre is (150, 50), so dx = 30, dy = 0, and 900 is within the radius 33.3
        // squared, 1111, so the dot is added; at x = 190, 1600 is too far.
        if (dx * dx + dy * dy > radius * radius || pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern), event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int patternColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        // On a 300 by 300 view, lines are 100 / 12, about 8.3, wide and dots have radius 100 / 8 =
        // 12.5.
        paint.setStrokeWidth(Math.min(cellWidth, cellHeight) / 12f);
        paint.setColor(patternColor);
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            float x = cellWidth * (cell.column + 0.5f);
            float y = cellHeight * (cell.row + 0.5f);
            if (i + 1 < pattern.size()) {
                Cell next = pattern.get(i + 1);
                canvas.drawLine(x, y, cellWidth * (next.column + 0.5f), cellHeight * (next.row + 0.5f), paint);
            } else if (inProgress) {
                canvas.drawLine(x, y, touchX, touchY, paint);
            }
        }
        // Dots are drawn after the lines so they sit on top; chosen dots take the pattern colour
        // and the rest stay white.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(pattern.contains(Cell.of(row, column)) ? patternColor : Color.WHITE);
                canvas.drawCircle(cellWidth * (column + 0.5f), cellHeight * (row + 0.5f), Math.min(cellWidth, cellHeight) / 8f, paint);
            }
        }
    }
}
