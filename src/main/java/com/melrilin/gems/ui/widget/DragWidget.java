/*
 * Scrollable container that lets its single child be dragged within the container's size,
 * horizontally, vertically or both. The child is wired to this widget as its drag listener when it
 * is added. onDrag clamps each move, allowing an overshoot of speed pixels. A drag start records
 * the start point, each move in the middle sets a target that stepTransition eases toward on every
 * draw, and the release clamps without overshoot and hands the final spot to a bounce tween.
 * setTarget, startMoveTo and stopTransition share the anchor, current and target vectors and the
 * transition counter, where a positive value means easing is running.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.GameView;
import com.melrilin.gems.board.GemEffects;

public class DragWidget extends Dialog implements Widget.DragListener
{
	private boolean vertical, horizontal;
	/**
	 * Overshoot in pixels that clampPosition lets the child go past its limits while dragging; it
	 * is 200 unless changed.
	 */
	private float speed;
	private com.badlogic.gdx.math.Rectangle hitArea;
	private com.badlogic.gdx.math.Rectangle bounds;
	/**
	 * Easing countdown: startMoveTo and mid-drag moves set it to 1, which runs stepTransition, and
	 * -1 stops it.
	 */
	private float transition;
	protected com.badlogic.gdx.math.Vector2 anchor;
	protected com.badlogic.gdx.math.Vector2 target;
	protected com.badlogic.gdx.math.Vector2 current;
	
	private float dragThreshold;

	public DragWidget(GameView view)
	{
		setGameView(view);
		hitArea = new com.badlogic.gdx.math.Rectangle();
		bounds = new com.badlogic.gdx.math.Rectangle();
		anchor = new com.badlogic.gdx.math.Vector2();
		target = new com.badlogic.gdx.math.Vector2();
		current = new com.badlogic.gdx.math.Vector2();
		setHorizontal(true);
		setVertical(true);
		setSpeed(200f);
		// One twentieth of the shorter view side, but at least 20: an 800x480 view gives 24, while
		// a 300-pixel side gives 15, which is raised to 20.
		dragThreshold = Math.min(view.getViewHeight(), view.getViewWidth()) / 20f;
		if (dragThreshold < 20f) dragThreshold = 20f;
	}
		
	private float scaledDelta(float delta, boolean ended)
	{
		// The move that ends a drag goes five times the raw delta, others twice; a delta of 10
		// becomes 50 or 20.
		return (ended ? 5f : 2f) * delta;
	}

	/**
	 * Clamps a single-dimensional drag offset to limits.
	 */
	protected float clampPosition(float v, float origin, float length, float offset)
	{
		// The upper limit is offset and the lower limit is origin - length - offset; with origin
		// 400, length 1000 and offset 200 the result stays in [-800, 200], so the child can scroll
		// to show its far edge plus the overshoot.
		if (v >= offset) return offset;
		float min = -length + origin - offset;
		if (v < min) return min;
		return v;
	}

	@Override
	public void onDrag(float dx, float dy, boolean started, boolean ended, Widget source)
	{
		// Only a container with exactly one child responds, and the child position is first
		// clamped with the speed overshoot.
		if (children.size == 1)
		{
			Widget widget = children.first();
			float w = getWidth();
			float h = getHeight();
			float ww = widget.getWidth();
			float wh = widget.getHeight();
			// A vertical-only container treats the child as 10 taller, which lowers the smallest
			// allowed y by 10.
			if (!isHorizontal() && isVertical()) wh += 10f;
			
			// An axis that cannot drag keeps the child's current coordinate.
			dx = isHorizontal() ? clampPosition(widget.getX() + scaledDelta(dx, ended), w, ww, getSpeed()) : widget.getX();
			dy = isVertical() ? clampPosition(widget.getY() + scaledDelta(dy, ended), h, wh, getSpeed()) : widget.getY();

			if (started)
			{
				// Starting stops any running transition and records the start position.
				setTarget(dx, dy);
			}
			else if (ended)
			{
				stopTransition();
				// An ended drag is clamped again without overshoot before the bounce is applied.
				dx = isHorizontal() ? clampPosition(dx, w, ww, 0f) : widget.getX();
				dy = isVertical() ? clampPosition(dy, h, wh, 0f) : widget.getY();
				applyPosition(widget, dx, dy);
			}
			else
			{
				// A mid-drag move only sets the target; stepTransition in draw then moves the
				// child toward it.
				target.x = dx;
				target.y = dy;
				transition = 1f;
			}
		}
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float delta,
		com.badlogic.gdx.math.Rectangle cullingArea, float dx, float dy)
	{
		// Easing runs before the bounds and children are drawn, so the child's new position shows
		// in this same frame.
		stepTransition(delta);
		bounds.set(getLayoutX() + dx, getLayoutY() + dy, getWidth(), getHeight());
		super.draw(camera, batch, delta, cullingArea, dx, dy);
	}
	
	@Override
	public void addChild(Widget widget)
	{
		super.addChild(widget);
		// Only the first child added gets the drag permissions and this listener; later children
		// are not wired.
		if (children.size == 1)
		{
			widget = children.first();
			widget.setCanDragX(isHorizontal());
			widget.setCanDragY(isVertical());
			widget.setDragListener(this);
		}
	}
	
	protected void applyPosition(Widget widget, float x, float y)
	{
		// The final placement runs as a bounce tween on the view's tween manager instead of a
		// direct set; subclasses can override this hook.
		GemEffects.playBounce(getGameView().getTweenManager(), widget, x, y);
	}

	public void nudge(float dx, float dy)
	{
		Widget widget = children.first();
		// Offsets are negated and clamped with no overshoot, then set directly without easing;
		// nudge(100, 0) with width 400 and child width 1000 puts the child at x -100.
		dx = clampPosition(-dx, getWidth(), widget.getWidth(), 0f);
		dy = clampPosition(-dy, getHeight(), widget.getHeight(), 0f);
		widget.setPosition(dx, dy);
	}
	
	protected void setTarget(float dx, float dy) 
	{
		anchor.x = dx;
		anchor.y = dy;
		current.x = dx;
		current.y = dy;
		// A negative transition halts stepping in stepTransition.
		transition = -1f;
		deselectAll();
	}

	public void setVertical(boolean value)
	{
		vertical = value;
	}
	
	protected void startMoveTo(float x, float y)
	{
		// Easing starts from current, so current must already hold the child's position, as
		// setTarget or an earlier step leaves it.
		target.x = x;
		target.y = y;
		transition = 1f;
	}

	public void setHorizontal(boolean value)
	{
		horizontal = value;
	}

	protected void stepTransition(float delta)
	{
		if (transition > 0f)
		{
			// Each step moves current by the fraction of transition that remains: from 1 with
			// delta 0.016 the alpha is 0.984, so current moves 98.4% of the way to target, and as
			// the countdown reaches 0 the steps shrink and then stop.
			transition -= delta;
			if (transition < 0f) transition = 0f;
			Widget widget = children.first();
			current.x = com.badlogic.gdx.math.Interpolation.linear.apply(current.x, target.x, transition / 1f);
			current.y = com.badlogic.gdx.math.Interpolation.linear.apply(current.y, target.y, transition / 1f);
			widget.setPosition(current.x, current.y);
		}
	}
	
	protected boolean exceedsDragThreshold(float delta)
	{
		// The comparison is strictly greater, so a delta equal to the threshold does not count.
		return Math.abs(delta) > dragThreshold;
	}

	public void setSpeed(float value)
	{
		speed = value;
	}
	
	protected void stopTransition()
	{
		transition = -1f;
	}

	public boolean isVertical()
	{
		return vertical;
	}

	public boolean isHorizontal()
	{
		return horizontal;
	}

	public float getSpeed()
	{
		return speed;
	}
}
