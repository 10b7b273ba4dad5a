package cn.belnovia.model;

/**
 * 菜单动画的起点和终点
 * A menu item moves from (fromX, fromY) to (toX, toY) when it shows, and back when it hides.
 */
public class MovePoint {
	public float fromX;
	public float toX;
	public float fromY;
	public float toY;

	public MovePoint(float fromX, float toX, float fromY, float toY) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
	}

	public float getFromX() {
		return fromX;
	}

	public float getToX() {
		return toX;
	}

	public float getFromY() {
		return fromY;
	}

	public float getToY() {
		return toY;
	}
}
