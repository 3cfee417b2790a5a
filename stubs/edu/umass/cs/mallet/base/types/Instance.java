/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.Instance)
 * over MALLET 2.0.8 (converted to cc.mallet.types.Instance by InstanceList.toMallet).
 */
package edu.umass.cs.mallet.base.types;

import edu.umass.cs.mallet.base.pipe.Pipe;

/** One data item (data, target, name, source), run through its pipe when it is created. */
public class Instance {

	protected Object data;
	protected Object target;
	protected Object name;
	protected Object source;

	/** Creates the instance and at once lets the pipe (if any) turn the raw data into features. */
	public Instance(Object data, Object target, Object name, Object source, Pipe p) {
		this.data = data;
		this.target = target;
		this.name = name;
		this.source = source;
		if (p != null)
			p.pipe(this);
	}

	public Object getData() {
		return data;
	}

	public Object getTarget() {
		return target;
	}

	public Object getName() {
		return name;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setTarget(Object target) {
		this.target = target;
	}
}
