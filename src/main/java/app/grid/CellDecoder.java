/*
 * Locates the largest region of similarly angled strokes in an image and warps the original image
 * onto it. Callers run preProcess, which turns both images landscape, shrinks the working image to
 * at most 800 pixels wide, sizes a grid with 20 cells along the longer side and reduces the image
 * to a blurred Canny edge map. Next comes calcCell, which classifies cells in parallel and groups
 * touching cells of similar angle under shared labels. Then findArea fits a rotated rectangle
 * around the biggest group and replaces image with the perspective-corrected crop of
 * originalImage. The methods pass results through the public fields, so they depend on that order.
 */
package app.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Range;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import android.util.Log;

public class CellDecoder {
    /**
     * After preProcess a downscaled edge map; after a successful findArea the warped crop of
     * originalImage.
     */
    public Mat image; //图片
    /**
     * Never resized, only turned in preProcess together with image, so findArea can scale cell
     * coordinates back by the width ratio.
     */
    public Mat originalImage; //原图、未经裁剪图片
    /**
     * Set by preProcess: 20 along the longer side, and 20 times the aspect ratio, truncated, along
     * the other.
     */
    public  int widthBoxNum; //裁剪成多少列， 列数越大 越慢 越精确
    public  int heightBoxNum; //裁剪成多少行， 行数越大 越慢 越精确
    /**
     * Integer division, so fewer than widthBoxNum pixel columns at the right, and likewise rows at
     * the bottom, fall outside every cell.
     */
    public  int wSlice; // 每个单元格宽 （像素）
    public  int hSlice; // 单元格高
    /**
     * Filled by calcCell after label merging: each final label mapped to the number of cells
     * bearing it; findArea picks the largest.
     */
    public HashMap<Integer, Integer> labelCounts;  //key值语义  1=》》 N 表示 label编号  value：各个label counts
    public GridCell[][] cells; //整个图片 分割出的所有单元格组成的数组
    /**
     * 0 for unoccupied cells; after calcCell each occupied cell holds the smallest label of its
     * merged group.
     */
    public int[][] cellLabels; // 每个单元格 墨迹编号
    /**
     * Static cached pool shared by all decoders; it creates threads as submitted tasks need them.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public boolean debug = false;
    /**
     * Copy of image taken at the start of calcCell when debug is set, on which labelled cells are
     * outlined.
     */
    public Mat debugImage;

    /**
     * Grid sizes stay 0 until preProcess runs.
     */
    public CellDecoder(Mat img,Mat originalimg)
    {
        image = img;
        originalImage = originalimg;

    }


    /**
     * Maps every label to the group list containing it; the value is the same list object, and a
     * label appearing in several groups keeps the first. Labels in no group get no entry, so
     * calcCell leaves them unchanged.
     */
    public  static HashMap<Integer,ArrayList<Integer>> buildLabelMap( ArrayList<ArrayList<Integer>> listgroup1)
    {
        HashMap<Integer,ArrayList<Integer>> result = new HashMap<>();
        for(ArrayList<Integer> list : listgroup1)
        {
            for(int key : list)
            {
                if(!result.containsKey(key))
                {
                    result.put(key,list);
                }
            }
        }
        return result;
    }

    /**
     *
     * @param listgroup  二级list
     * @param list   一级list
     */
    public  static void mergeLabelGroups(ArrayList<ArrayList<Integer>> listgroup, ArrayList<Integer> list)
    {
        // Adds one set of equivalent labels to the groups: the first group sharing a label absorbs
        // the list, then every other group sharing a label with the list, and those groups are
        // removed. Example: groups [[1,2],[3,4]] and list [2,3] give [[1,2,3,4]]. A list sharing
        // no label with any group is added as a new copy.
        boolean merge = false;
        for(int key : list)
        {
            for(ArrayList<Integer> group : listgroup)
            {
                if(group.contains(key))
                {
                    //说明list 和 group 存在关联(有共同元素)
                    for(int key2 : list)
                    {
                        if(!group.contains(key2))
                            group.add(key2);
                    }
                    merge = true;
                    // 其它与 list 有共同元素的 group 也并入当前 group
                    for(int k = listgroup.size() - 1; k >= 0; k--)
                    {
                        // Walking backwards keeps indices valid as groups are removed; the
                        // absorbing group itself is skipped by identity.
                        ArrayList<Integer> other = listgroup.get(k);
                        if(other != group && !Collections.disjoint(other, list))
                        {
                            for(int key3 : other)
                            {
                                if(!group.contains(key3))
                                    group.add(key3);
                            }
                            listgroup.remove(k);
                        }
                    }
                    // Only the first matching group absorbs; the sweep above has already folded in
                    // the others.
                    break;
                }
            }
            if(merge)
                break;
        }
        //所有 group 中都没有 list 中的元素
        if(!merge)
            listgroup.add(new ArrayList<>(list));
    }


    /**
     * 计算格子的墨迹（线）角度，连接的格子 认为属于同一块矩形区域
     */
    public void calcCell()
    {
        if(debug)
          debugImage = image.clone(); //用于调试 测试
        Date start = new Date();
        //将 图片 按宽高 切分成单元格 矩阵
        cells = new GridCell[heightBoxNum][widthBoxNum];
        // Both arrays are indexed [row][column]; cellLabels starts at 0 everywhere.
        cellLabels = new int [heightBoxNum][widthBoxNum];
        // Last label handed out; labels start at 1 so that 0 can mean empty.
        int originlabel = 0;
        ArrayList<Future<GridCell>> tasks = new ArrayList<>();
        Mat mat  = null;
        int totalPixcel = 0;
        // A cell needs more than 5% nonzero edge pixels to be analysed: a 40x40 cell needs over
        // 80, and sparser cells become unoccupied without a task.
        int min_black_pixcel_stand = (int)( hSlice * wSlice * 0.05);
        // 将每个切分后的图片 生成一个异步任务任务 分析其笔迹角度
        for (int y = 0; y < heightBoxNum; y++) {
            for (int x = 0; x < widthBoxNum; x++) {

                // Cell (y,x) covers rows y*hSlice up to (y+1)*hSlice and the matching columns,
                // each range end exclusive.
                mat = new Mat(image, new Range(y * hSlice, (y + 1) * hSlice),
                        new Range(x * wSlice, (x + 1) * wSlice));
                totalPixcel = Core.countNonZero(mat);
                if (totalPixcel > min_black_pixcel_stand) {
                    CellClassifierTask task = new CellClassifierTask(mat, y, x, wSlice, hSlice);
                    Future<GridCell> future = executor.submit(task);
                    tasks.add(future);
                }
                else
                    cells[y][x] = new GridCell(y,x); //cell.occupied = false
            }
        }
        Log.d("CellDecoder", "total cell:" + heightBoxNum * widthBoxNum +"  create CellClassifierTask count:" + tasks.size() +"  rate:"+(double)tasks.size()/(heightBoxNum * widthBoxNum));
        //等待 异步任务完成 并计算单元格情况
        for (Future<GridCell> future : tasks) {
            try {
                // get blocks until that task finishes, so this loop waits for every submitted
                // task; results are placed by the row and column they carry, not by completion
                // order.
                GridCell cell = future.get();
                cells[cell.row][cell.column] = cell;
                if (cell.occupied) {
                    cellLabels[cell.row][cell.column] = 1;
                }
            } catch (Throwable e) {
                Log.e("CellDecoder", "task error", e);
            }
        }

        Log.d("CellDecoder", "CellClassifierTask total use totaltime:" + (new Date().getTime() - start.getTime()));

        //墨迹角度相似 且相邻的格子聚类 （label 到底是1 还是2 还是3    作为标识）

        GridCell antinullCell = new GridCell();
        //记录 哪些label 应该合并
        ArrayList<ArrayList<Integer>> listgroup = new ArrayList<>();

        //遍历单元格矩阵  分析相邻、连接的mark 相似的格子并分组
        for (int i = 0; i < heightBoxNum; i++) {
            for (int j = 0; j < widthBoxNum; j++) {
                // First pass of a connected-component labelling: in this row-major scan only the
                // left, upper-left, upper and upper-right neighbours are labelled already, so only
                // they are checked.
                if (cells[i][j].occupied) {
                    // A blank cell stands in for neighbours beyond the border; their labels read
                    // as 0 below, so its angle is never compared.
                    GridCell left = j == 0 ? antinullCell : cells[i][j - 1];
                    GridCell leftTop = j == 0 || i == 0 ? antinullCell : cells[i - 1][j - 1];
                    GridCell top = i == 0 ? antinullCell : cells[i - 1][j];
                    GridCell rightTop = j == widthBoxNum - 1 || i == 0 ? antinullCell : cells[i - 1][j + 1];
                    int labelLeft = j == 0 ? 0 : cellLabels[i][j - 1];
                    int labelLeftTop = (j == 0 || i == 0) ? 0 : cellLabels[i - 1][j - 1];
                    int labelTop = (i == 0) ? 0 : cellLabels[i - 1][j];
                    // A neighbour's label counts only if its angle is within 10 degrees of this
                    // cell's: 40 and 45 join, 40 and 55 do not.
                    final int max_angle_diff = 10;
                    int labelRightTop = ((j == widthBoxNum - 1 || i == 0)) ? 0 : cellLabels[i - 1][j + 1];
                    ArrayList<Integer> listlabel = new ArrayList<>();
                    if (labelLeft > 0) {
                        double diff = Math.abs(left.angle - cells[i][j].angle);
                        if (diff <= max_angle_diff) {
                            listlabel.add(labelLeft);
                        }
                    }
                    if (labelLeftTop > 0) {
                        double diff = Math.abs(leftTop.angle - cells[i][j].angle);
                        if (diff <= max_angle_diff) {
                            if (!listlabel.contains(labelLeftTop))
                                listlabel.add(labelLeftTop);
                        }
                    }
                    if (labelTop > 0) {
                        double diff = Math.abs(top.angle - cells[i][j].angle);
                        if (diff <= max_angle_diff) {
                            if (!listlabel.contains(labelTop))
                                listlabel.add(labelTop);
                        }
                    }
                    if (labelRightTop > 0) {
                        double diff = Math.abs(rightTop.angle - cells[i][j].angle);
                        if (diff <= max_angle_diff) {
                            if (!listlabel.contains(labelRightTop))
                                listlabel.add(labelRightTop);
                        }
                    }
                    // No matching neighbour, so a new label starts.
                    if (listlabel.size() == 0) {
                        originlabel++;
                        int newlabel = originlabel;
                        cellLabels[i][j] = newlabel; //标记新的数字
                    } else if (listlabel.size() == 1) {
                        cellLabels[i][j] = listlabel.get(0);
                    } else {
                        // Several matching labels: the cell takes the first, and all are recorded
                        // as one region; left label 2 and top label 3 both in range give this cell
                        // 2 and the set {2,3}.
                        cellLabels[i][j] = listlabel.get(0);
                        mergeLabelGroups(listgroup, listlabel);
                    }
                }
            }
        }

        // 拿到label映射关系  重新标记 格子的 label（同组的 label 统一为组内最小值）
        HashMap<Integer, ArrayList<Integer>> mapKey2group = buildLabelMap(listgroup);
        labelCounts = new HashMap<>();
        for (int i = 0; i < heightBoxNum; i++) {
            for (int j = 0; j < widthBoxNum; j++) {
                if (cellLabels[i][j] == 0) continue;
                // Second pass: each merged label becomes its group's minimum, so cells labelled 3
                // in the example above become 2, then cells are counted per final label.
                if (mapKey2group.containsKey(cellLabels[i][j])) {
                    cellLabels[i][j] = Collections.min(mapKey2group.get(cellLabels[i][j]));
                }
                int key = cellLabels[i][j];
                //统计各个label 单元格 Count 数， 用于后面的找到最大块
                if (labelCounts.containsKey(key)) {
                    labelCounts.put(key, labelCounts.get(key) + 1);
                } else
                    labelCounts.put(key, 1);
            }
        }

        Log.d("CellDecoder",  "calcCell use totaltime:" + (new Date().getTime() - start.getTime()));

        //用于 测试 打印出 区块
        if (debug) {
            for (int i = 0; i < heightBoxNum; i++) {
                for (int j = 0; j < widthBoxNum; j++) {
                    if (cellLabels[i][j] > 0) {
                        Point pt0 = new Point(wSlice * j, hSlice * i);
                        Point pt1 = new Point(wSlice * (j + 1), hSlice * (i + 1));
                        // Spreads labels by 150 divided by the label count, in integer division:
                        // with 3 labels, label 2 gets 2*50+100 = 200. labelCounts is non-empty
                        // whenever a labelled cell reaches this line.
                        int color = (int) ((cellLabels[i][j] * (150 / labelCounts.size()) + 100) % 255);
                        Imgproc.rectangle(debugImage, pt0, pt1, new Scalar(color), 3);
                    }
                }
            }
        }

    }

    /**
     * 1、寻找笔迹最大的连续区域， Opencv 中有方法 可以找到该区域的 最小包围矩形，  最小矩形 的角度 也相当于笔迹的整体角度
     * 2、对图片 按矩形角度 视角变换 比如有角度图片变成正常图片。
     */
    public boolean findArea()
    {
        Date start = new Date();
        //找出最多数量的块  cells的数量.
        int maxlabel = 0;
        int maxCount = 0;
        // Finds the label with the most cells; ties keep whichever the HashMap yields first.
        for(int label  : labelCounts.keySet())
        {
            if(labelCounts.get(label) > maxCount)
            {
                maxCount = labelCounts.get(label);
                maxlabel = label;
            }
        }
        //遍历最大区域 的格子 算出 所有角点
        ArrayList<Point> borderPoints = new ArrayList<>();
        // Angle of the region's first cell in row order, used only in the log below.
        Double areaAngle = null;
        for(int i = 0; i < heightBoxNum 	; i++)
        {
            for(int j = 0; j < widthBoxNum; j++)
            {
                // Each region cell adds boundary points where neighbours lie outside the region: a
                // top-left corner when left and top are both outside, the left midpoint when left
                // is outside, and likewise for the other corners and the right side; an isolated
                // cell adds its four corners and two side midpoints, all in working-image pixels.
                if(cellLabels[i][j] == maxlabel)
                {
                    if(areaAngle == null)
                        areaAngle =  cells[i][j].angle;
                     //看格子边缘为 0 还是不为0
                    int left = j==0 ? 0:cellLabels[i][j-1];
                    int right = j== widthBoxNum -1 || i== 0 ? 0:cellLabels[i][j+1];
                    int top = i==0 ? 0:cellLabels[i-1][j];
                    int bottom = j!=0 && i != heightBoxNum -1 ? cellLabels[i+1][j]:0;
                    if(left!=maxlabel && top != maxlabel)  //左上是空白
                    {
                        //左上
                        borderPoints.add(new Point(wSlice * j,hSlice * i));
                    }

                    if(left!=maxlabel && bottom != maxlabel)  //左下是空白
                    {
                        //左下
                        borderPoints.add(new Point(wSlice * j,hSlice * (i+1)));
                    }

                    if(left!=maxlabel)  //左边是空白
                    {
                        //左
                        borderPoints.add(new Point(wSlice * j,hSlice * i +hSlice/2));
                    }

                    if(right!=maxlabel && top != maxlabel)  //右上是空白
                    {
                        //右上
                        borderPoints.add(new Point(wSlice * (j + 1),hSlice * i));
                    }

                    if(right!=maxlabel && bottom != maxlabel)  //右下是空白
                    {
                        //右下
                        borderPoints.add(new Point(wSlice * (j+ 1),hSlice * (i+1)));
                    }

                    if(right!=maxlabel)  //右边是空白
                    {
                        //右
                        borderPoints.add(new Point(wSlice * (j+1),hSlice * i+hSlice/2));
                    }
                }
            }
        }


        // On failure image is left as the edge map.
        if(borderPoints.size()== 0)
        {
            Log.i("CellDecoder", "border points size is 0");
            return false;
        }
        Point[] points2;
        //MatOfPoint2f  和点MatOfPoint本质是一样  但前者元素可以是小数点
        MatOfPoint2f mmp2 = new MatOfPoint2f();
        mmp2.fromList(borderPoints);
        RotatedRect rr = Imgproc.minAreaRect(mmp2);
        Size s = rr.size;
        // Points all on one line give a zero-sized rectangle, which cannot define a perspective
        // transform.
        if(s.width==0 || s.height==0) {
            Log.w("CellDecoder", "minAreaRect size is 0");
            return false;
        }
        // s refers to rr.size itself, so growing it enlarges the rectangle about its centre for
        // both rr.points and the output size: 100x50 becomes 120x60.
        s.width *= 1.2; //扩展1.2倍
        s.height *= 1.2;
        Log.d("CellDecoder" ,"rotate angle:"+areaAngle+"  minrectangle:"+rr.angle);
        new Date();
        points2 = new Point[4];
        rr.points(points2);
        //算出来的最小矩形 要复原到 原图尺寸
        if(image.width()!=originalImage.width()) {
            double r = originalImage.width() * 1.0 / image.width();
            for (int i = 0; i < points2.length; i++) {
                points2[i].x = points2[i].x * r;
                points2[i].y = points2[i].y * r;
            }
        }
        //用 靠近小矩形 算 透视变换matix
        Mat rotateMat = Imgproc.getPerspectiveTransform(new MatOfPoint2f(points2),
                new MatOfPoint2f(new Point(0,rr.size.height),new Point(0,0),
                        new Point(rr.size.width,0), new Point(rr.size.width,rr.size.height)));
        Mat mat = new Mat();
        // The corners, in rr.points order, go to bottom-left, top-left, top-right and bottom-right
        // of an output of rr.size, measured in working-image pixels, so the crop comes out at the
        // working scale.
        Imgproc.warpPerspective(originalImage, mat, rotateMat, rr.size);
        // From here image holds the warped crop instead of the edge map.
        image=mat;
        // A taller-than-wide crop gets a quarter turn through transpose and flip, so the result is
        // landscape.
        if(image.width() < image.height())
        {
            Log.d("CellDecoder","after warpPerspective , width < height");
            Core.transpose(image, image);
            Core.flip(image, image, 0);
        }
        Log.d("CellDecoder",  "findArea use totaltime:" + (new Date().getTime() - start.getTime()));
        return true;
    }


    /**
     * 图片预处理
     */
    public void preProcess(){
        // Portrait input gets a quarter turn, and originalImage the same turn, so both share
        // orientation for the width ratio in findArea.
        if(image.width() < image.height())
        {
            Core.transpose(image, image); //旋转
            Core.flip(image, image, 0);  //翻转
            Core.transpose(originalImage, originalImage);
            Core.flip(originalImage, originalImage, 0);
            Log.d("CellDecoder","preDeal do flip");
        }

        //做下缩放 >800
        if(image.width() > 800)
        {
            // Keeps the aspect ratio: 1600x1200 gives ratio 2 and a size of 800x600.
            double ratio = image.width()*1.0/800;
            int newH = (int)(image.height() / ratio);
            Imgproc.resize(image, image, new Size(800,newH));
        }

        // Integer arithmetic: 800x600 gives 20 columns and 20*600/800 = 15 rows, each cell 40x40;
        // equal sides take the else branch, giving 20 by 20.
        if(image.width() > image.height())
        {
            widthBoxNum = 20;
            heightBoxNum = (int) (20 * image.height()/image.width());
        }
        else{
            widthBoxNum = (int) (20 *image.width()/image.height());
            heightBoxNum= 20;
        }
        // 算下没个单元格的宽高
        wSlice = image.width() /widthBoxNum;
        hSlice = image.height() /heightBoxNum;

        Log.d("CellDecoder","widthboxnum:"+widthBoxNum +"  heightboxnum:"+heightBoxNum +"  wslice:"+wSlice +"  hslice:"+hSlice);
        //高斯模糊 消除噪点
        Imgproc.GaussianBlur(image, image, new Size(3, 3), 0);
        //边缘检测
        Imgproc.Canny(image, image, 75, 150);
    }
}
