package com.meldenor.courses.ui;

/**
 * Editor fragment; the save and cancel results decide whether the activity closes.
 */
public abstract class EditFragment extends AbstractFragment {

	/** return true if save operation has succeeded */
	protected abstract boolean onSave();

	/** return true if cancel was performed */
	protected abstract boolean onCancel();

}
