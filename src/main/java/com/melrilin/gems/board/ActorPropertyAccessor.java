package com.melrilin.gems.board;

import com.badlogic.gdx.graphics.b;

public class ActorPropertyAccessor implements a.a.e<Entity>
{

	/**
	 * Returns how many values it wrote, so returnValues needs room for 3. Unknown types hit assert
	 * false, which only fires with assertions enabled, and return -1.
	 */
	@Override
	public int a(Entity target, int tweenType, float[] returnValues)
	{
		switch (tweenType)
		{
		case 1: 
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case 2: 
			returnValues[0] = (target.getX() + target.getRotation() / 2.0F);
			returnValues[1] = (target.getY() + target.getScaleX() / 2.0F);
			return 2;
		case 3: 
			returnValues[0] = target.getScaleY();
			returnValues[1] = target.getOriginX();
			return 2;
		case 4: 
			returnValues[0] = target.getOriginY();
			return 1;
		case 5: 
			returnValues[0] = target.getColor().L;
			return 1;
		case 6: 
			returnValues[0] = target.getZIndex();
			return 1;
		case 7: 
			returnValues[0] = target.getColor().I;
			returnValues[1] = target.getColor().J;
			returnValues[2] = target.getColor().K;
			return 3;
		case 8: 
			returnValues[0] = target.getWidth();
			returnValues[1] = target.getHeight();
			return 2;
		}
		assert false;
		
		return -1;
	}

	@Override
	public void b(Entity target, int tweenType, float[] newValues)
	{
		switch (tweenType)
		{
		case 1: 
			target.setPosition(newValues[0], newValues[1]);
			break;
		case 2: 
			// Subtracts the same offsets the getter adds, so a read followed by a write leaves the
			// position unchanged.
			target.setPosition(newValues[0] - target.getRotation() / 2.0F,
							newValues[1] - target.getScaleX() / 2.0F);
			break;
		case 3: 
			target.setScaleAndOrigin(newValues[0], newValues[1]);
			break;
		case 4: 
			target.setOriginY(newValues[0]);
			break;
		case 5: 
			b color = target.getColor();
			// Only the fourth argument changes; the other three are reread from the color.
			color.a(color.I, color.J, color.K, newValues[0]);
			break; 
		case 6: 
			// Tweened values are truncated toward zero.
			target.setZIndex((int)newValues[0]);
			break;
		case 7: 
			b color2 = target.getColor();
			// Keeps L and writes the other three values.
			color2.a(newValues[0], newValues[1], newValues[2], color2.L);
			target.setColor(color2);
			break;
		case 8: 
			target.setWidth(newValues[0]);
			target.setHeight(newValues[1]);
			break;
		default: 
			assert false;
		}
	}
}
