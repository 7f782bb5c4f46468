/*
 * Locates a square or rectangular 2D code in a binary image and samples it into a grid of modules.
 * A white-rectangle search supplies four corners. The two sides with the fewest black/white
 * transitions meet at one corner, and that corner plus their two far ends fix three corners; the
 * corner left over is the fourth. Transition counts along the other two sides estimate the grid
 * size, and one of two candidate searches may shift the fourth corner outward by about one module.
 * GridSampler then maps the quadrilateral onto the grid, and every count is read from the shared
 * image field through countTransitions.
 */
package qr.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> 二维码定位器
 */
public final class QrDetector {

    /**
     * Image read by every transition count and by the final sampling; the same matrix backs the
     * white-rectangle finder.
     */
    public final BitMatrix image;
    /**
     * Built once in the constructor; each detect call asks it for the four corners.
     */
    public final WhiteRectangleDetector finder;


    /**
     * 初始化二维码定位器
     *
     * @param image 待定位的图像
     */
    public QrDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        // WhiteRectangleDetector's constructor declares NotFoundException, and this constructor
        // passes it on, so a QrDetector only exists for images the finder accepts.
        finder =  new WhiteRectangleDetector(image);
    }

    /**
     * 定位qrcode
     *
     * @return {@link DetectorResult} 包含了采样后的bitmatrix, 以及四个角点坐标
     */
    public DetectorResult detect() throws NotFoundException {
        // ZXing returns the corners so that the first and last are diagonally opposite, as are the
        // second and third; hence A-B, A-C, B-D and C-D below are the four sides, not diagonals.
        ResultPoint[] corner = finder.detect();
        ResultPoint pointA = corner[0];
        ResultPoint pointB = corner[1];
        ResultPoint pointC = corner[2];
        ResultPoint pointD = corner[3];
        //4个顶点组成4组相邻点，分别计算每组2个点之间的变化数
        List<Transition> tList = new ArrayList<>(4);
        tList.add(countTransitions(pointA, pointB));
        tList.add(countTransitions(pointA, pointC));
        tList.add(countTransitions(pointB, pointD));
        tList.add(countTransitions(pointC, pointD));
        //对4组点，根据变化数，从小到大进行排序
        Collections.sort(tList, new ScoreComparator());

        // After the ascending sort, t1 and t2 are the two sides with the fewest colour changes,
        // taken as the solid edges of the code.
        Transition t1 = tList.get(0);
        Transition t2 = tList.get(1);
        Map<ResultPoint, Integer> pointA2ndMap = new HashMap<>();
        //取变化数最小的前2组点：
        //  1、分别找出每组2个点中，只出现1次的点；
        //  2、找出两组中都出现的点（直角点）；
        increment(pointA2ndMap, t1.getFrom());
        increment(pointA2ndMap, t1.getTo());
        increment(pointA2ndMap, t2.getFrom());
        increment(pointA2ndMap, t2.getTo());

        ResultPoint pA = null, pB = null, pC = null;
        for (Map.Entry<ResultPoint, Integer> entry : pointA2ndMap.entrySet()) {
            ResultPoint pointX = entry.getKey();
            // A count of 2 marks the corner both sides share, and a count of 1 marks the far end
            // of one side. With two adjacent sides the map holds three corners, so each of pA, pB
            // and pC is filled once.
            if (entry.getValue() == 2) {
                pC = pointX;
            } else { // == 1
                if (pA == null) {
                    pA = pointX;
                } else {
                    pB = pointX;
                }
            }
        }

        // Make sure we have all bests!
        if (pA == null || pC == null || pB == null) {
            // Reached when the two quietest sides are opposite each other: then all four corners
            // count 1, no corner is shared and pC stays null.
            throw NotFoundException.getNotFoundInstance();
        }

        ResultPoint[] points = new ResultPoint[] { pA, pC, pB };
        // orderBestPatterns puts the corner opposite the longest of the three distances in the
        // middle slot (the shared corner of an L) and orders the outer two by the sign of a cross
        // product, giving a fixed orientation.
        ResultPoint.orderBestPatterns(points);
        pA = points[0];
        pC = points[1];
        pB = points[2];

        // 找出不在最短两组中的顶点，作为第四个角点
        if (pointA2ndMap.containsKey(pointA)) {
            // The map holds exactly three of the four corners here, so exactly one of A, B, C and
            // D is missing; that one is stored back in pointA and serves as the fourth corner from
            // here on.
            if (pointA2ndMap.containsKey(pointB) == false)
                pointA = pointB;
            else if (pointA2ndMap.containsKey(pointC) == false)
                pointA = pointC;
            else
                pointA = pointD;
        }

        // The two sides ending at the fourth corner are the ones not used above; their transition
        // counts estimate the module count in X (from pB) and in Y (from pA).
        int dimensionA = countTransitions(pB, pointA).getTransitions();
        int dimensionB = countTransitions(pA, pointA).getTransitions();

        int dimenX = dimensionA;
        // An odd count is rounded up to even and then 2 more are added, e.g. 15 -> 16 -> 18 and 16
        // -> 18.
        if ((dimenX & 0x01) == 1) {
            //重要： 保证是偶数，通过变化数计算网格边长
            dimenX += 1;
        }
        dimenX += 2;

        int dimenY = dimensionB;
        if ((dimenY & 0x01) == 1) {
            dimenY += 1;
        }
        dimenY += 2;

        BitMatrix bits;
        // True when neither size reaches 1.75 times the other. For example, 18 and 30 pass (72 <
        // 210, 120 < 126), while 18 and 32 fail (128 is not below 126) and take the rectangular
        // branch.
        if (dimenX * 4 < dimenY * 7 && dimenY * 4 < dimenX * 7) {
            // 局部适应
            // 网格的长宽相差小于1.75倍
            int corrections = Math.min(dimenY, dimenX);
            // 返回定位的第四个直角点位置
            ResultPoint alignmentPattern = findAlignmentCandidate(pC, pA, pB, pointA, corrections);
            // A null result means neither shifted point lay in the image, so the original fourth
            // corner is kept.
            if (alignmentPattern != null) {
                pointA = alignmentPattern;
            }
            // 重新计算网格大小，分布特征采样
            int dimension = Math.max(countTransitions(pB, pointA).getTransitions(), countTransitions(pA, pointA).getTransitions());
            // The larger recount is raised by 1 and then up to even, e.g. 16 -> 17 -> 18 and 17 ->
            // 18, so both axes of the square grid share one even size.
            dimension++;
            if ((dimension & 0x01) == 1) {
                dimension += 1;
            }

            // Per sampleGrid's argument order, pB lands at the grid's top-left, pointA at
            // top-right, pA at bottom-right and pC at bottom-left.
            bits = sampleGrid(image, pB, pC, pA, pointA, dimension, dimension);
        } else {
            // By estimating the alignment pattern start.
            // 通过估计align直接定位
            ResultPoint alignmentPattern = findAlignmentWeighted(pC, pA, pB, pointA, dimenX, dimenY);
            if (alignmentPattern != null) {
                pointA = alignmentPattern;
            }

            int dimWithAlignmentPatternX = countTransitions(pB, pointA).getTransitions();
            int dimWithAlignmentPatternY = countTransitions(pA, pointA).getTransitions();

            // Here each axis keeps its own size and is only rounded up to even, with no added 1 or
            // 2 as in the other paths: 19 -> 20, 20 -> 20.
            if ((dimWithAlignmentPatternX & 0x01) ==  1) {
                dimWithAlignmentPatternX += 1;
            }
            if ((dimWithAlignmentPatternY & 0x01) == 1) {
                dimWithAlignmentPatternY += 1;
            }

            bits = sampleGrid(image, pB, pC, pA, pointA, dimWithAlignmentPatternX, dimWithAlignmentPatternY);
        }


        // Corners come back in the order they were passed to sampleGrid: pB, pC, pA, then the
        // possibly shifted fourth corner.
        return new DetectorResult(bits, new ResultPoint[] {pB, pC, pA, pointA });
    }

    /**
     * Adds one to the key's count, starting a missing key at 1; ZXing's ResultPoint defines equals
     * and hashCode on its coordinates, so equal positions share one entry.
     */
    public static void increment(Map<ResultPoint, Integer> table, ResultPoint key) {
        Integer s = table.get(key);
        table.put(key, (s == null ? 1 : s + 1));
    }

    /**
     * Maps module centres (the 0.5 offsets) onto the image quadrilateral and returns a dimensionX
     * by dimensionY matrix. The second argument lands at grid top-left, the fifth at top-right,
     * the fourth at bottom-right and the third at bottom-left. NotFoundException from the sampler
     * is passed on.
     */
    public static BitMatrix sampleGrid(BitMatrix image,
                                        ResultPoint topLeft, ResultPoint queryCorner, ResultPoint bottomLeft, ResultPoint bottomRight, int dimensionX, int dimensionY) throws NotFoundException {
        GridSampler sampler = GridSampler.getInstance();

        return sampler.sampleGrid(image, dimensionX, dimensionY,
        								0.5f, 0.5f,
				                dimensionX - 0.5f, 0.5f,
				                dimensionX - 0.5f, dimensionY - 0.5f,
				                0.5f, dimensionY - 0.5f,
				                topLeft.getX(), topLeft.getY(),
                        bottomRight.getX(), bottomRight.getY(),
                        bottomLeft.getX(), bottomLeft.getY(),
                        queryCorner.getX(), queryCorner.getY());
    }

    /**
     * Euclidean distance rounded to the nearest int, so the divisions that follow use a whole
     * pixel count.
     */
    public static int distance(ResultPoint a, ResultPoint b) {
        return MathUtils.round(ResultPoint.distance(a, b));
    }

    /**
     * Accepts x in [0, width) and y strictly between 0 and height.
     */
    public final boolean isInImage(ResultPoint point) {
        return point.getX() >= 0f && point.getX() < image.getWidth() && point.getY() > 0f && point.getY() < image.getHeight();
    }

    /**
     * Offers two shifts of queryCorner by one estimated module. candidate continues the
     * bottomLeft->queryCorner side, with the module size taken from the topLeft-topRight span over
     * dim; candidate2 continues the topRight->queryCorner side, with the module size taken from
     * topLeft-bottomLeft. Returns null if neither shift lies in the image, the in-image one if
     * only one does, and otherwise the one whose transition counts from bottomLeft and topRight
     * are closer to each other.
     */
    public final ResultPoint findAlignmentCandidate(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint queryCorner, int dim) {
        // For example, a 100 px span with dim 20 gives a 5 px step.
        float queryXToTopRightRatio = distance(topLeft, topRight) / (float) dim;

        int queryToTopRightX = distance(bottomLeft, queryCorner);
        // Dividing by the rounded side length gives a roughly unit direction vector, so the step
        // below is about one module long.
        float queryToTopRightXDirectionX = (queryCorner.getX() - bottomLeft.getX()) / queryToTopRightX;
        float queryToTopRightXDirectionY = (queryCorner.getY() - bottomLeft.getY()) / queryToTopRightX;

        ResultPoint candidate = new ResultPoint(queryCorner.getX() + queryToTopRightXDirectionX * queryXToTopRightRatio,
                queryCorner.getY() + queryToTopRightXDirectionY * queryXToTopRightRatio);

        float queryYToTopLeftRatio = distance(topLeft, bottomLeft) / (float) dim;

        int b = distance(topRight, queryCorner);
        float queryToBottomLeftYDirectionX = (queryCorner.getX() - topRight.getX()) / b;
        float queryToBottomLeftYDirectionY = (queryCorner.getY() - topRight.getY()) / b;
        ResultPoint candidate2 = new ResultPoint(queryCorner.getX() + queryToBottomLeftYDirectionX * queryYToTopLeftRatio,
                queryCorner.getY() + queryToBottomLeftYDirectionY * queryYToTopLeftRatio);

        if (isInImage(candidate) == false) {
            // Try the other
            if (isInImage(candidate2)) return candidate2;
            return null;
        }
        if (isInImage(candidate2) == false) return candidate;

        // Should be same # transitions on both
        int query2CandidateX = countTransitions(bottomLeft, candidate).getTransitions();
        int query2CandidateY = countTransitions(topRight, candidate).getTransitions();
        int q2Candidate2X = countTransitions(bottomLeft, candidate2).getTransitions();
        int q2Candidate2Y = countTransitions(topRight, candidate2).getTransitions();

        // The comparison is strict, so on a tie the first candidate is kept.
        if (Math.abs(query2CandidateX - query2CandidateY) > Math.abs(q2Candidate2X - q2Candidate2Y)) {
            candidate = candidate2;
        }
        return candidate;
    }

    /**
     * Builds the same two shifted candidates as findAlignmentCandidate, but each step uses its own
     * axis size: dimensionX for the bottomLeft->queryCorner direction and dimensionY for
     * topRight->queryCorner. When both candidates lie in the image, the winner has the smaller
     * summed gap between its transition counts and the expected sizes.
     */
    public final ResultPoint findAlignmentWeighted(ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft,
                                           ResultPoint queryCorner, int dimensionX, int dimensionY) {

        float queryXToTopRightRatio = distance(topLeft, topRight) / (float) dimensionX;

        int queryToTopRightX = distance(bottomLeft, queryCorner);
        float queryToTopRightDirectionX = (queryCorner.getX() - bottomLeft.getX()) / queryToTopRightX;
        float queryToTopRightDirectionY = (queryCorner.getY() - bottomLeft.getY()) / queryToTopRightX;

        ResultPoint candidateA = new ResultPoint(queryCorner.getX() + queryToTopRightDirectionX * queryXToTopRightRatio,
                queryCorner.getY() + queryToTopRightDirectionY * queryXToTopRightRatio);

        float queryYToTopLeftRatio = distance(topLeft, bottomLeft) / (float) dimensionY;

        int b = distance(topRight, queryCorner);
        float queryToBottomLeftYDirectionX = (queryCorner.getX() - topRight.getX()) / b;
        float queryToBottomLeftYDirectionY = (queryCorner.getY() - topRight.getY()) / b;
        ResultPoint candidateB = new ResultPoint(queryCorner.getX() + queryToBottomLeftYDirectionX * queryYToTopLeftRatio,
                queryCorner.getY() + queryToBottomLeftYDirectionY * queryYToTopLeftRatio);

        if (isInImage(candidateA) == false) {
            if (isInImage(candidateB)) return candidateB;
            return null;
        }
        if (isInImage(candidateB) == false) return candidateA;

        // 两个候选点都在图像内时，取变化数与网格尺寸更接近的一个
        int query2CandidateAX = countTransitions(bottomLeft, candidateA).getTransitions();
        int query2CandidateAY = countTransitions(topRight, candidateA).getTransitions();
        int query2CandidateBX = countTransitions(bottomLeft, candidateB).getTransitions();
        int query2CandidateBY = countTransitions(topRight, candidateB).getTransitions();

        ResultPoint finalA;
        // Worked case: with dims 18 x 32, A counts 17 and 31 (gap 2) and B counts 18 and 29 (gap
        // 3), so A wins; equal gaps also pick A.
        if (Math.abs(dimensionX - query2CandidateAX) + Math.abs(dimensionY - query2CandidateAY) <= Math.abs(dimensionX - query2CandidateBX) + Math.abs(dimensionY - query2CandidateBY)) {
            finalA = candidateA;
        } else {
            finalA = candidateB;
        }
        return  finalA;
    }

    /**
     * 统计2个点连线上，二进制值发生变化的次数
     *
     * <pre>
     *     沿x/y中跨度较大的坐标轴逐点迭代，另一个坐标按斜率步进
     * </pre>
     *
     * @param start 起始点
     * @param end   目标点
     * @return      两点及其间发生变化的次数
     */
    public final Transition countTransitions(ResultPoint start, ResultPoint end) {
        // Coordinates are truncated to whole pixels before the walk.
        int fromX = (int) start.getX();
        int fromY = (int) start.getY();
        int toX = (int) end.getX();
        int toY = (int) end.getY();

        // For steep lines x and y are swapped so the loop always advances one pixel along the
        // longer axis; the image reads below swap them back.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Bresenham error term; starting at -dx/2 makes y step once the line has drifted half a
        // pixel.
        int error = -dx / 2;
        int ystep = fromY < toY ? 1 : -1;
        int xstep = fromX < toX ? 1 : -1;

        int transitions = 0;
        // The start pixel's colour seeds the comparison, so the first iteration, which reads that
        // same pixel, never counts.
        boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);

        // The walk stops before x reaches toX, so the end pixel is never compared; a line crossing
        // black, white, black counts 2.
        for (int x = fromX, y = fromY; x != toX; x += xstep) {
            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }

            error += dy;
            // Once y has reached its target row, no further step is taken and the walk ends early.
            if (error > 0) {
                if (y == toY) {
                    break;
                }
                y += ystep;
                error -= dx;
            }
        }

        return new Transition(start, end, transitions);
    }

    /**
     * Pairs a counted line's endpoints with its transition count; detect uses from and to to tell
     * which corners a side joins.
     */
    public static final class Transition {

        public final ResultPoint from;
        public final ResultPoint to;
        public final int transitions;

        public Transition(ResultPoint from, ResultPoint to, int transitions) {
            this.from = from;
            this.to = to;
            this.transitions = transitions;
        }

        public ResultPoint getFrom() {
            return from;
        }

        public ResultPoint getTo() {
            return to;
        }

        public int getTransitions() {
            return transitions;
        }

        @Override
        public String toString() {
            return from + "/" + to + '/' + transitions;
        }
    }

    public static final class ScoreComparator implements Comparator<Transition>, Serializable {
        @Override
        public int compare(Transition a, Transition b) {
            // Orders by ascending count; the subtraction stays in range because counts are
            // non-negative and bounded by the line length.
            return a.getTransitions() - b.getTransitions();
        }
    }
}
