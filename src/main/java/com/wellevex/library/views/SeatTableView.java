/*
 * Draws a grid of seats as bitmap tiles, panned by offsetX and offsetY and zoomed by scale. Before
 * the first draw, the owner must supply through the setters the grid, the row and column counts,
 * the matching RoomMapDaoMain list and a base tile width. onDraw throws if that width is below 10.
 * The constructor decodes the tile images once; each onDraw rescales them to the current tile size
 * and works out the range of visible rows and columns. It then draws each non-null cell by its
 * status, labelling free and chosen seats with the seat number from the list.
 */
package com.wellevex.library.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.wellevex.library.R;
import com.wellevex.library.seatview.model.SeatMo;
import com.wellevex.library.utils.RoomMapDaoMain;

import java.util.List;

public class SeatTableView extends View {
    /**
     * Indexed as [row][column]. onDraw skips null cells, and each other cell's status picks its
     * bitmap.
     */
    private SeatMo[][] seatGrid;
    /**
     * Zoom factor and pan offsets in pixels are public fields read only in onDraw, so a change
     * shows once the view is drawn again.
     */
    public float scale = 1.0f;
    public float offsetX = 0;
    public float offsetY = 0;
    private int columnSize, rowSize;
    /**
     * Base tile side in pixels before zoom. onDraw truncates defWidth * scale to get seatWidth,
     * such as 40 * 1.5 = 60.
     */
    private int defWidth;
    private int seatWidth;
    /**
     * A flat list that runs parallel to the grid in row-major order: cell (row, column) reads
     * entry row * columnSize + column.
     */
    private List<RoomMapDaoMain> seatinfoList;

    private String tablename;
    int viewWidth;

    int viewHeight;
    Bitmap seatFreeBitmap;
    Bitmap seatSoldBitmap, seatChosenBitmap;
    /**
     * Scaled copies rebuilt on every draw from the matching raw bitmaps.
     */
    Bitmap seatBitmap4, seatBitmap3, seatBitmap5, seatBitmap6, seatBitmap7, seatBitmap9, seatBitmap8, seatBitmap10;

    private Paint textPaint = new Paint();

    public int getColumnSize() {
        return columnSize;
    }

    public int getRowSize() {
        return rowSize;
    }

    public int getSeatWidth() {
        return seatWidth;
    }

    public List<RoomMapDaoMain> getSeatinfo_List() {
        return seatinfoList;
    }

    public String getTablename() {
        return tablename;
    }

    /**
     * Goes through the two-argument constructor, which decodes the raw bitmaps that onDraw scales.
     */
    public SeatTableView(Context context) {
        this(context, null);
        // Only this constructor sets the stroke width and the bold sans-serif typeface on the
        // label paint. Views inflated from a layout use the two-argument path and keep the default
        // typeface.
        textPaint.setStrokeWidth(3.5f);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(Color.rgb(0, 0, 0));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Decodes every tile image from resources a single time. onDraw only scales these, so the
     * drawable for a status is chosen here.
     */
    public SeatTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.rgb(0, 0, 0));
        textPaint.setTextAlign(Paint.Align.CENTER);
        rawFreeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.choose_space);
        rawSoldBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.seat_sold);
        rawChosenBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.seat_chosen);
        rawBitmap4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_02);
        rawBitmap3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_03);
        rawBitmap5 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_07);
        rawBitmap6 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_08);
        rawBitmap7 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_09);
        rawBitmap9 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_11);
        rawBitmap8 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_12);
        rawBitmap10 = BitmapFactory.decodeResource(context.getResources(), R.drawable.w_13);
        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollBarEnabled(true);
    }

    /**
     * Unscaled sources decoded in the constructor, with one image for each status from 3 to 10.
     */
    Bitmap rawFreeBitmap;
    Bitmap rawSoldBitmap, rawChosenBitmap;
    Bitmap rawBitmap4, rawBitmap3, rawBitmap5, rawBitmap6, rawBitmap7, rawBitmap9, rawBitmap8, rawBitmap10;

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // defWidth stays 0 until setDefWidth is called, so drawing before that throws here instead
        // of building zero-size tiles and dividing by a zero tile width below.
        if (defWidth < 10) {
            throw new IllegalArgumentException("the width must > 10, the value is " + defWidth);
        }
        seatWidth = (int) (defWidth * scale);
        // Label text grows with zoom: 20px at scale 1 and 30px at scale 1.5.
        textPaint.setTextSize(20 * scale);

        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        // Every tile image is rescaled to a seatWidth square on each draw, so tile size always
        // follows the current scale.
        seatFreeBitmap = Bitmap.createScaledBitmap(rawFreeBitmap, seatWidth, seatWidth, true);
        seatSoldBitmap = Bitmap.createScaledBitmap(rawSoldBitmap, seatWidth, seatWidth, true);
        seatChosenBitmap = Bitmap.createScaledBitmap(rawChosenBitmap, seatWidth, seatWidth, true);
        seatBitmap3 = Bitmap.createScaledBitmap(rawBitmap3, seatWidth, seatWidth, true);
        seatBitmap4 = Bitmap.createScaledBitmap(rawBitmap4, seatWidth, seatWidth, true);
        seatBitmap5 = Bitmap.createScaledBitmap(rawBitmap5, seatWidth, seatWidth, true);
        seatBitmap6 = Bitmap.createScaledBitmap(rawBitmap6, seatWidth, seatWidth, true);
        seatBitmap7 = Bitmap.createScaledBitmap(rawBitmap7, seatWidth, seatWidth, true);
        seatBitmap9 = Bitmap.createScaledBitmap(rawBitmap9, seatWidth, seatWidth, true);
        seatBitmap8 = Bitmap.createScaledBitmap(rawBitmap8, seatWidth, seatWidth, true);
        seatBitmap10 = Bitmap.createScaledBitmap(rawBitmap10, seatWidth, seatWidth, true);


        // While offsetY + seatWidth is at least 0, drawing starts at row 0. Panned further up,
        // whole rows are skipped: with seatWidth 60 and offsetY -250, -(-190) / 60 gives row 3.
        int minRowIndex = (int) (offsetY + seatWidth) >= 0 ? 0 : -(int) (offsetY + seatWidth) / seatWidth;
        // Draws enough rows to fill the view height plus two spare rows, clamped to the last row.
        // For example, viewHeight 600 with 60px tiles gives minRowIndex + 12.
        int maxRowIndex = Math.min(rowSize - 1, minRowIndex + viewHeight / seatWidth + 2);
        // Columns follow the same rule with 0.5 added before truncation. With seatWidth 60 and
        // offsetX -130.7, the sum truncates to -70 and 70 / 60 gives first column 1.
        int minColumnIndex = (int) (offsetX + seatWidth + 0.5f) > 0 ? 0 : -(int) (offsetX + seatWidth + 0.5f)
                / seatWidth;
        int maxColumnIndex = Math.min(columnSize - 1, minColumnIndex + viewWidth / seatWidth + 2);

        for (int row = minRowIndex; row <= maxRowIndex; row++) {
            for (int column = minColumnIndex; column <= maxColumnIndex; column++) {
                if (seatGrid[row][column] != null) {
                    // The list must hold an entry for each cell up to rowSize * columnSize. For
                    // example, cell (2, 3) in a 10-column grid reads entry 23.
                    int index = row * columnSize + column;
                    int serialNumber = seatinfoList.get(index).getSeat_number();
                    // Statuses 0 and 1 show the seat number; 3 to 10 pick a plain tile bitmap
                    switch (seatGrid[row][column].status) {
                        // Statuses -1 and 2 share the sold tile and get no label. Statuses matched
                        // by no case draw nothing.
                        case -1:
                        case 2:
                            canvas.drawBitmap(seatSoldBitmap, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 0:
                            canvas.drawBitmap(seatFreeBitmap, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            // The label is centred across the tile because the paint aligns text
                            // to CENTER, and its baseline sits at 70% of the tile height.
                            canvas.drawText(String.valueOf(serialNumber), (float) ((column + 0.5)
                                    * seatWidth + offsetX), (float) ((row + 0.7) * seatWidth + offsetY), textPaint);
                            break;
                        case 1:
                            canvas.drawBitmap(seatChosenBitmap, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            canvas.drawText(String.valueOf(serialNumber), (float) ((column + 0.5)
                                    * seatWidth + offsetX), (float) ((row + 0.7) * seatWidth + offsetY), textPaint);
                            break;
                        case 3:
                            canvas.drawBitmap(seatBitmap3, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 4:
                            canvas.drawBitmap(seatBitmap4, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 5:
                            canvas.drawBitmap(seatBitmap5, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 6:
                            canvas.drawBitmap(seatBitmap6, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 7:
                            canvas.drawBitmap(seatBitmap7, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 8:
                            canvas.drawBitmap(seatBitmap8, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 9:
                            canvas.drawBitmap(seatBitmap9, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        case 10:
                            canvas.drawBitmap(seatBitmap10, column * seatWidth + offsetX, row * seatWidth + offsetY, null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * This and the other setters only store their value and request no redraw, so a change appears
     * on the next onDraw.
     */
    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

    public void setDefWidth(int width) {
        defWidth = width;
    }

    public void setLinePaint(Paint linePaint) {
    }

    public void setRowSize(int rowSize) {
        this.rowSize = rowSize;
    }

    /**
     * The list is kept as the same object and read by index in onDraw, so it must line up with the
     * grid given to setSeatTable.
     */
    public void setSeatinfo_List(List<RoomMapDaoMain> seatinfoList) {
        this.seatinfoList = seatinfoList;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    /**
     * onDraw indexes this array up to rowSize by columnSize, so its dimensions must cover both
     * counts.
     */
    public void setSeatTable(SeatMo[][] data) {
        seatGrid = data;
    }
}
