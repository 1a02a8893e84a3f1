/*
 * A drawable that also reacts when a widget's checked state changes.
 */
package com.melrilin.gems.effect;

import com.melrilin.gems.ui.widget.CheckListener;

public interface ActiveDrawable extends Drawable, CheckListener {

}
