/*
 * Finds a four-cornered code in a binary image and samples it into a grid. detect runs a fixed
 * chain: the finder gives four points, orderCorners and rotateCorners reorder them by counting
 * colour transitions along edges, computeFourthCorner replaces the last point, and expandCorners
 * adjusts all four. Edge counts then set the grid size for sampleGrid. Every measurement goes
 * through countTransitions on the shared image.
 */
package unnamed;

/**
 * 在位图中定位二维条码的四个角点，并按网格对其采样。
 */
public final class QrDetector {

  public final BitMatrix image;
  public final WhiteRectangleDetector finder;
  public QrDetector(BitMatrix image) throws NotFoundException {
	this.image = image;
    this.finder = new WhiteRectangleDetector(image);
  }

  public DetectorResult detect() throws NotFoundException {
    // 查找查找器模式
    Point2[] vertices = finder.detect();
    // 计算正确的角落
    vertices = orderCorners(vertices);
    // 计算缺失的拐角
    vertices = rotateCorners(vertices);
    // computeFourthCorner still reads the old vertices[3] as bottomLeft. It returns null when both
    // of its candidates lie outside the image, and that ends detection.
    vertices[3] = computeFourthCorner(vertices);
    if (vertices[3] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    vertices = expandCorners(vertices);

    Point2 topLeft = vertices[0];
    Point2 topRight = vertices[1];
    Point2 bottomRight = vertices[2];
    Point2 bottomLeft = vertices[3];

    // The counts come from the adjusted corners and round up to even. For example, 13 and 17
    // transitions give 14 and 18; since 56<126 and 72<98, the ratio test below makes both 18.
    int dimx = countTransitions(topLeft, bottomLeft) + 1;
    int dimy = countTransitions(bottomRight, bottomLeft) + 1;

    // 维度取偶数
    if ((dimx & 0x01) == 1) {
      dimx++;
    }
    if ((dimy & 0x01) == 1) {
      dimy++;
    }

    // 两个维度之比小于 7:4 时视为正方形
    if (dimx << 2 < dimy * 7 && dimy << 2 < dimx * 7) {
      // 使 dimx = dimy = max(dimx, dimy)
      dimx = dimy = Math.max(dimx, dimy);
    }

    BitMatrix bits = sampleGrid(image, topLeft, topRight, bottomRight, bottomLeft, dimx, dimy);

    Point2[] corners = new Point2[] {topLeft, topRight, bottomRight, bottomLeft};
    return new DetectorResult(bits, corners);
  }

  /**
   * Walks the input as the ring points[0], [1], [3], [2], because c reads index 3 and d reads
   * index 2. It then rotates the ring so the edge with the fewest transitions lands at positions 1
   * and 2. On ties, the edge compared first is kept.
   */
  public final Point2[] orderCorners(Point2[] points) {
	
    Point2 a = points[0];
    Point2 b = points[1];
    Point2 d = points[2];
    Point2 c = points[3];

    int ab, bc, cd, da;
    ab = countTransitions(a, b);
    bc = countTransitions(b, c);
    cd = countTransitions(c, d);
    da = countTransitions(d, a);
    
    // 以跳变最少的一条边确定角点顺序，相同时取先比较的边
    Point2[] returnPoints = new Point2[] {d, a, b, c};

    // Example with ab=5, bc=3, cd=7 and da=2: this step picks {a,b,c,d} and ab becomes 3. The next
    // test sets cd to 3, and since 3 > 2 the result is {c,d,a,b}.
    if (ab > bc) {
      returnPoints[0] = a;
      returnPoints[1] = b;
      returnPoints[2] = c;
      returnPoints[3] = d;
      ab = bc;
    }
    if (ab > cd) {
      returnPoints[0] = b;
      returnPoints[1] = c;
      returnPoints[2] = d;
      returnPoints[3] = a;
    } else {
      cd = ab;
    }
    if (cd > da) {
      returnPoints[0] = c;
      returnPoints[1] = d;
      returnPoints[2] = a;
      returnPoints[3] = b;
    }

    return returnPoints;
  }
  
  /**
   * Samples a point just inside each end of the b–c edge, for example 1/21 of its length when a–d
   * has 4 transitions. The order is kept only if the point near b crosses fewer transitions toward
   * a than the point near c does toward d. Otherwise, ties included, the order rotates by one.
   * Results are written back into the given array.
   */
  public final Point2[] rotateCorners(Point2[] points) {
	Point2 a = points[0];
	Point2 b = points[1];
	Point2 c = points[2];
	Point2 d = points[3];

	// 取 b-c 边两端附近的点，分别与 a、d 比较跳变数，决定是否旋转
    int multiplier = (countTransitions(a, d) + 1) << 2;
	Point2 correctA = interpolatePoint(b, c, multiplier);
	Point2 correctB = interpolatePoint(c, b, multiplier);
	
	int correctAtx = countTransitions(correctA, a);
	int correctBtx = countTransitions(correctB, d);
	
	if(correctAtx < correctBtx) {
		points[0] = a;
		points[1] = b;
		points[2] = c;
		points[3] = d;
	}else {
		points[0] = b;
		points[1] = c;
		points[2] = d;
		points[3] = a;
	}
	return points;
  }

  /**
   * Returns a new array. Each corner is pushed one pixel away from the mean of the four corners.
   * It is then moved 1/(4·tob+1) of the way toward its neighbour on the same top or bottom edge,
   * and from there 1/(4·witde+1) toward its other neighbour.
   */
  public final Point2[] expandCorners(Point2[] corners) {
	  Point2 topLeft = corners[0];
	  Point2 topRight = corners[1];
	  Point2 bottomRight = corners[2];
	  Point2 bottomLeft = corners[3];

      int dimy = countTransitions(topLeft, bottomLeft) + 1;
	  Point2 correctLeft = interpolatePoint(topLeft, topRight, (countTransitions(bottomRight, bottomLeft) + 1) << 2);
	  Point2 correctTop = interpolatePoint(bottomRight, topRight, dimy << 2);
	  
	  int witde = countTransitions(correctLeft, bottomLeft) + 1;
	  int tob = countTransitions(correctTop, bottomLeft) + 1;

	  // 维度取偶数
	  if(witde % 2 == 1) {
		 witde = witde + 1;
	  }
	  if(tob % 2 == 1) {
		 tob = tob + 1;
      }
	  
      float centreX = (topLeft.getX() + topRight.getX() + bottomRight.getX() + bottomLeft.getX()) / 4.0f;
      float centreY = (topLeft.getY() + topRight.getY() + bottomRight.getY() + bottomLeft.getY()) / 4.0f;

      topLeft = pushOutward(topLeft, centreX, centreY);
      topRight = pushOutward(topRight, centreX, centreY);
      bottomRight = pushOutward(bottomRight, centreX, centreY);
      bottomLeft = pushOutward(bottomLeft, centreX, centreY);
      int multiplier = tob << 2;
      int topWitde = witde << 2;
      // For example, tob=10 and witde=8 give steps of 1/41 toward topRight, then 1/33 toward
      // bottomLeft. Because both counts are even and at least 2, neither step exceeds 1/9.
      Point2 topLeftPoint = interpolatePoint(interpolatePoint(topLeft, topRight, multiplier), bottomLeft, topWitde);
      Point2 topRightPoint = interpolatePoint(interpolatePoint(topRight, topLeft, multiplier), bottomRight, topWitde);
      Point2 bottomRightPoint = interpolatePoint(interpolatePoint(bottomRight, bottomLeft, multiplier), topRight, topWitde);
      Point2 bottomLeftPoint = interpolatePoint(interpolatePoint(bottomLeft, bottomRight, multiplier), topLeft, topWitde);
      Point2[] returnPoints = new Point2[] {topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint};
      return returnPoints;
  }
  /**
   * 将 O 点沿远离中心的方向各移动一个像素。
   */
  public static Point2 pushOutward(Point2 O, float centreX, float centreY) {
    // A coordinate equal to the centre's moves in the positive direction. For example, with centre
    // (5,5), the point (2,8) becomes (1,9).
    float deltaX, deltaY;
    deltaX = O.getX();
    deltaY = O.getY();
    if (deltaX < centreX) {
      deltaX--;
    } else {
      deltaX++;
    }
    if (deltaY < centreY) {
      deltaY--;
    } else {
      deltaY++;
    }
    return new Point2(deltaX, deltaY);
  }
  /**
   * Builds two candidates by stepping from bottomLeft. One steps along bottomRight minus topRight,
   * the other along topLeft minus topRight. Each step is divided by one plus a transition count
   * measured from a point near topLeft or near bottomRight, respectively.
   */
  public final Point2 computeFourthCorner(Point2[] corners) {
	Point2 topLeft = corners[0];
	Point2 topRight = corners[1];
	Point2 bottomRight = corners[2];
	Point2 bottomLeft = corners[3];

    int topWidth = countTransitions(topLeft, bottomLeft);
    Point2 leftEdgeMidpoint = interpolatePoint(topLeft, topRight, (countTransitions(topRight, bottomLeft) + 1) << 2);
    Point2 bottomEdgeMidpoint = interpolatePoint(bottomRight, topRight, (topWidth + 1) << 2);

    int leftEdgeDistance = countTransitions(leftEdgeMidpoint, bottomLeft);
    int bottomEdgeDistance = countTransitions(bottomEdgeMidpoint, bottomLeft);
    float potentialLeftX = bottomLeft.getX() + (bottomRight.getX() - topRight.getX()) / (leftEdgeDistance + 1);
    float potentialLeftY = bottomLeft.getY() + (bottomRight.getY() - topRight.getY()) / (leftEdgeDistance + 1);

    float potentialRightX = bottomLeft.getX() + (topLeft.getX() - topRight.getX()) / (bottomEdgeDistance + 1);
    float potentialRightY = bottomLeft.getY() + (topLeft.getY() - topRight.getY()) / (bottomEdgeDistance + 1);

    Point2 potentialLeftCorner = new Point2(potentialLeftX, potentialLeftY);
    Point2 potentialRightCorner = new Point2(potentialRightX, potentialRightY);

    // A candidate outside the image is dropped. If both are outside, null is returned.
    if (!isInImage(potentialLeftCorner)) {
      if (isInImage(potentialRightCorner)) {
        return potentialRightCorner;
      }
      return null;
    }
    if (!isInImage(potentialRightCorner)) {
      return potentialLeftCorner;
    }

    // When both candidates are inside, the one crossing more transitions from the two sample
    // points wins. Equal sums pick the right candidate.
    int leftMetric = countTransitions(leftEdgeMidpoint, potentialLeftCorner) + countTransitions(bottomEdgeMidpoint, potentialLeftCorner);
    int rightMetric = countTransitions(leftEdgeMidpoint, potentialRightCorner) + countTransitions(bottomEdgeMidpoint, potentialRightCorner);

    return (leftMetric > rightMetric ? potentialLeftCorner : potentialRightCorner);
  }
  
  public final boolean isInImage(Point2 point) {
    // x may be 0, but y must be strictly positive; both must be below the image size.
    return point.getX() >= 0 && point.getX() < image.getWidth() &&  point.getY() > 0 && point.getY() < image.getHeight();
  }
  
  /**
   * The first eight floats place the output grid's corners half a cell inside its edges, for
   * example 17.5 for 18 cells. They are listed in the same order as the image points that follow:
   * topLeft, bottomLeft, bottomRight, topRight.
   */
  public static BitMatrix sampleGrid(BitMatrix image, Point2 topLeft, Point2 topRight, Point2 bottomRight, Point2 bottomLeft, int dimensionX, int dimensionY) {
	GridSampler sampler = GridSampler.getInstance();
	float dimension1 = dimensionX - 0.5f;
    float dimension2 = dimensionY - 0.5f;
		return sampler.sampleGrid(image,
			dimensionX,
			dimensionY,
			0.5f,
			0.5f,
			dimension1,
			0.5f,
			dimension1,
			dimension2,
			0.5f,
			dimension2,
			topLeft.getX(),
			topLeft.getY(),
			bottomLeft.getX(),
			bottomLeft.getY(),
			bottomRight.getX(),
			bottomRight.getY(),
			topRight.getX(),
			topRight.getY());
  }
  
  // 从 start 向 end 移动两点距离的 1/(scanSteps+1)
  public static Point2 interpolatePoint(Point2 start, Point2 end, int scanSteps) {
	// For example, (0,0) to (42,21) with 20 steps gives (2,1). Every call in this class passes at
	// least 4 steps, so the point never moves more than a fifth of the way.
	float endX = start.getX() + (end.getX() - start.getX()) / (scanSteps + 1);
	float endY = start.getY() + (end.getY() - start.getY()) / (scanSteps + 1);
    return new Point2(endX, endY);
  }
  
  /**
   * Walks a Bresenham line between the truncated integer coordinates and counts colour changes,
   * starting from the colour of the start pixel. The end pixel itself is never read, and equal
   * points give 0.
   */
  public final int countTransitions(Point2 a, Point2 b) {
	// 查找起点和终点之间的变化
    int x1 = (int) (a.getX());
    int y1 = (int) (a.getY());
    int x2 = (int) (b.getX());
    int y2 = (int) (b.getY());
    
    
    boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1); 
    if (steep) {
        int temp = x1;
        x1 = y1;
        y1 = temp;

        temp = x2;
        x2 = y2;
        y2 = temp;
    }

    int dx = Math.abs(x2 - x1);
    int dy = Math.abs(y2 - y1);
    int error = -dx / 2;
    int ystep = y1 < y2 ? 1 : -1;
    int xstep = x1 < x2 ? 1 : -1;
    int transitions = 0;
    boolean inBlack = image.get(steep ? y1 : x1, steep ? x1 : y1);

    // For example, (0,0) to (6,2) reads (0,0), (1,0), (2,1), (3,1), (4,1) and (5,2).
    for (int x = x1, y = y1; x != x2; x += xstep) {
        boolean isBlack = image.get(steep ? y : x, steep ? x : y);
        if (isBlack != inBlack) {
            transitions++;
            inBlack = isBlack;
        }
        error += dy;
        if (error > 0) {
            if (y == y2) {
                break;
            }
            y += ystep;
            error -= dx;
        }
    }

    return transitions;
  }
}
