/*
 * Immutable 2D point with float coordinates and value equality, plus static geometry helpers:
 * orientation gives the cross product of two vectors from a shared start, distance gives Euclidean
 * length, and sortTriangle uses both to put a triangle's vertices in a fixed order.
 */
package unnamed;

import com.google.zxing.common.detector.MathUtils;

public class Point2 {
    public final float x;

    public final float y;

    /**
     * 构造函数
     * @param x
     * @param y
     */
    public Point2(float x,float y){
        this.x =x;
        this.y =y;
    }
    /**
     * 横坐标
     */
    final public float getX() {
        return this.x;
    }
    /**
     * 纵坐标
     */
    final public float getY() {
        return this.y;
    }

    /**
     * 两点对比
     */


    @Override
    final public boolean equals(Object o) {
        if (o instanceof Point2) {
            Point2 p = (Point2)o;
            if(p.x==x&&p.y==y)
                return true;
        }
        return false;
    }

    @Override
    final public int hashCode() {
        // Combines both coordinates' bit patterns as x * 31 + y.
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }
    @Override
    final public String toString() {
        return "(" + x + "," + y + ")";
    }

    /**
     * 计算向量(p1→p2)与向量(p1→p)的叉积
     * @param p 记算点
     * @param p1 两条向量的起始点
     * @param p2 第一条向量的终点
     * @return =0三个点在同一条直线上
     */
    public static float orientation(Point2 p,Point2 p1,Point2 p2){
        // Example: p1 (0,0), p2 (1,0), p (0,1) gives 1 * 1 - 0 * 0 = 1; the sign flips when p is
        // on the other side.
        return((p2.x-p1.x)*(p.y-p1.y)-(p2.y-p1.y)*(p.x-p1.x));
    }
    /**
     * 两点间距离
     * @param p1 第一条点
     * @param p2  第二个点
     * @return 距离
     */
    public static float distance(Point2 p1,Point2 p2){
        return MathUtils.distance(p1.x,p1.y,p2.x,p2.y);
    }
    /**
     * 将三角形顶点排序
     * @param p 顶点 最长边所对的顶点放在p[1]，其余两点按方向排在p[0]、p[2]
     */
    public static void sortTriangle(Point2[] p){
        Point2 p0;
        Point2 p1;
        Point2 p2;
        float[] len=new float[]{
            distance(p[0],p[1]),
            distance(p[1],p[2]),
            distance(p[0],p[2])
        };
        //选出最长边所对的顶点
        if(len[1]>=len[0]&&len[1]>=len[2]){
            p0=p[0];
            p1=p[1];
            p2=p[2];
        }else if(len[2]>=len[1]&&len[2]>=len[0]){
            p0 = p[1];
            p1 = p[0];
            p2 = p[2];
        }else{
            p0 = p[2];
            p1 = p[0];
            p2 = p[1];
        }
        //方向为负时交换另外两个顶点
        if(orientation(p1,p0,p2)<0){
            Point2 temp=p2;
            p2=p1;
            p1=temp;
        }
        p[0]=p1;
        p[1]=p0;
        p[2]=p2;
    }

}
