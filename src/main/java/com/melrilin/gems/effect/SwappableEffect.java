/*
 * Switches between two drawables on a widget's checked state. onCheck stores the flag, and
 * getDelegate picks the second drawable while the flag is set.
 */
package com.melrilin.gems.effect;

public class SwappableEffect extends DelegateDrawable implements ActiveDrawable {

	private Drawable first;
	private Drawable second;
	private boolean swapped;
	
	
	@Override
	public Drawable getDelegate() {
		// Falls back to the first drawable when swapped but no second one is set.
		return isSwapped() && getSecond() != null ? getSecond() : getFirst();
	}
	
	public void setFirst(Drawable first) {
		this.first = first;
	}

	@Override
	public void onCheck(boolean checked) {
		swapped = checked;
	}

	public Drawable getFirst() {
		return first;
	}

	public void setSecond(Drawable second) {
		this.second = second;
	}

	public Drawable getSecond() {
		return second;
	}
	
	public boolean isSwapped() {
		return swapped;
	}

	@Override
	public float getWidth() {
		return first != null ? Math.max(0, first.getWidth()) : 0f;
	}

	@Override
	public float getHeight() {
		return first != null ? Math.max(0, first.getHeight()) : 0f;
	}
}
