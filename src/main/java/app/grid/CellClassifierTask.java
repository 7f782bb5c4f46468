/*
 * Classifies one grid cell of an edge image: call finds line segments with a probabilistic Hough
 * transform, bins their angles, and marks the cell occupied when one bin holds at least half the
 * kept segments, reporting that bin as the cell's angle. CellDecoder submits one task for each
 * cell with enough edge pixels and places each returned GridCell by its row and column.
 */
package app.grid;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import android.util.Log;

/**
 * 计算每个格子 是否有墨迹并计算墨迹的角度
 */
public class CellClassifierTask implements Callable<GridCell> {

    public final int cellRow;
    public final int cellCol;
    public final int sliceWidth;
    public final int sliceHeight;
    public Mat image;

    public CellClassifierTask(Mat image, int row, int col, int sliceW, int sliceH) {
        this.image = image;
        cellRow = row;
        cellCol = col;
        sliceWidth = sliceW;
        sliceHeight = sliceH;
    }

    @Override
    public GridCell call() {
        Date start = new Date();
        GridCell cell = new GridCell();
        cell.occupied = false;
        cell.row = cellRow;
        cell.column = cellCol;
        Mat lines = new Mat();
        int threshold = 15;
        // Half the shorter side by integer division, so a 40x30 slice gives 15; shorter segments
        // are skipped in the loop below.
        double minLineLength = sliceWidth < sliceHeight ? sliceWidth / 2 : sliceHeight / 2;
        double maxLineGap = 10;

        //随机hough 变换，角度分辨率 2 度
        Imgproc.HoughLinesP(image, lines, 1, 0.03490658503988659, threshold, minLineLength, maxLineGap);
        long end = new Date().getTime() - start.getTime();
        if(end > 10)
            Log.d("CellClassifierTask", "HoughLinesP use time:" + end + "  ");
        List<Double> angleList = new ArrayList<>();
        SparseArray<Integer> collectAngle = new SparseArray<>();
        // Four or more segments are needed; otherwise the cell stays unoccupied at angle 0.
        if (lines.rows() > 3 && lines.cols() >= 0) {
            lines.cols();
            // 遍历直线
            for (int i = 0; i < lines.rows(); i++) {
                double[] vec = lines.get(i, 0);
                double dx = vec[2] - vec[0];
                double dy = vec[3] - vec[1];
                double lineLen = Math.sqrt(dx * dx + dy * dy);
                if (lineLen < minLineLength) //如果一条直线太短 可以过滤掉
                    continue;
                if (vec.length != 4)
                    continue;
                double angle = Math.atan2(vec[3] - vec[1], vec[2] - vec[0]) * 180 / Math.PI;
                angleList.add(angle);
                // Truncates toward zero, then toward zero again to a multiple of 5: 47.3 gives 45
                // and -7.9 gives -5, so bin 0 holds angles strictly between -5 and 5.
                int key = ((int) angle) / 5 * 5;
                //计算所有直线按角度的分布值  用于找到墨迹的角度
                if (collectAngle.get(key) != null)
                    collectAngle.put(key, collectAngle.get(key) + 1);
                else
                    collectAngle.put(key, 1);

            }
        }

        //墨迹的主要角度
        if (collectAngle.size() > 0) {
            int maxAngleCount = 0;
            int maxAngle = 0;
            for (int i = 0; i < collectAngle.size(); i++) {
                // Strict comparison keeps the first of tied bins, and SparseArray walks its keys
                // in ascending order, so the lowest angle wins a tie.
                if (collectAngle.valueAt(i) > maxAngleCount) {
                    maxAngleCount = collectAngle.valueAt(i);
                    maxAngle = collectAngle.keyAt(i);
                }
            }
            //若大部分线条角度接近， 则认为有墨迹
            double r = (double) maxAngleCount / angleList.size();
            // With 6 kept segments and 3 in bin 45, r is 0.5 and the cell is occupied at 45; the
            // angle is stored even when r is lower.
            cell.angle = maxAngle;
            cell.occupied = r >= 0.5;
        }

        return cell;
    }

}
