/*
 * Lets the Universal Tween Engine animate an Entity. getValues copies the current values for a
 * tween type into the engine's array and returns how many it wrote, and setValues writes
 * interpolated values back for the same type. The two switch statements must stay matched per
 * type, in both slot count and order.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.graphics.Color;

public class ActorPropertyAccessor implements aurelienribon.tweenengine.TweenAccessor<Entity>
{

	/**
	 * Types 1 to 8 fill one to three slots each. An unknown type triggers the assert only when
	 * assertions are enabled, and otherwise returns -1.
	 */
	@Override
	public int getValues(Entity target, int tweenType, float[] returnValues)
	{
		switch (tweenType)
		{
		case 1: 
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case 2: 
			// Type 2 adds half of getRotation to x and half of getScaleX to y, and setValues
			// subtracts the same halves. With x 10 and rotation 4 this reads 12, and writing 12
			// gives x 10 again.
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
			returnValues[0] = target.getColor().a;
			return 1;
		case 6: 
			// The z index is read as a float; setValues truncates it with an int cast, so 2.7
			// becomes 2.
			returnValues[0] = target.getZIndex();
			return 1;
		case 7: 
			returnValues[0] = target.getColor().r;
			returnValues[1] = target.getColor().g;
			returnValues[2] = target.getColor().b;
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
	public void setValues(Entity target, int tweenType, float[] newValues)
	{
		switch (tweenType)
		{
		case 1: 
			target.setPosition(newValues[0], newValues[1]);
			break;
		case 2: 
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
			// Only alpha changes here, and setColor is not called.
			Color color = target.getColor();
			color.set(color.r, color.g, color.b, newValues[0]);
			break; 
		case 6: 
			target.setZIndex((int)newValues[0]);
			break;
		case 7: 
			Color color2 = target.getColor();
			// Keeps a and writes the other three values.
			color2.set(newValues[0], newValues[1], newValues[2], color2.a);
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
