/*
 * Working replacement of the MALLET 0.4 API (edu.umass.cs.mallet.base.types.InstanceList)
 * over MALLET 2.0.8: converted to a cc.mallet.types.InstanceList for training.
 */
package edu.umass.cs.mallet.base.types;

import edu.umass.cs.mallet.base.pipe.Pipe;

import java.util.ArrayList;

/** A list of instances that went through the same pipe. */
public class InstanceList {

	protected Pipe pipe;
	protected ArrayList<Instance> instances = new ArrayList<Instance>();

	public InstanceList(Pipe pipe) {
		this.pipe = pipe;
	}

	/** Adds an instance that was already piped (by its constructor). */
	public boolean add(Instance instance) {
		return instances.add(instance);
	}

	public Pipe getPipe() {
		return pipe;
	}

	public int size() {
		return instances.size();
	}

	public Instance getInstance(int index) {
		return instances.get(index);
	}

	/**
	 * Returns the instances as a MALLET 2.0.8 list over the given input and output alphabets:
	 * FeatureVectorSequence data and LabelSequence targets are converted, other objects kept.
	 */
	public cc.mallet.types.InstanceList toMallet(cc.mallet.types.Alphabet inputAlphabet, cc.mallet.types.Alphabet outputAlphabet) {
		cc.mallet.types.InstanceList list = new cc.mallet.types.InstanceList(new cc.mallet.pipe.Noop(inputAlphabet, outputAlphabet));
		for (Instance instance : instances) {
			Object data = instance.getData();
			Object target = instance.getTarget();
			if (data instanceof FeatureVectorSequence)
				data = ((FeatureVectorSequence) data).toMallet(inputAlphabet);
			if (target instanceof LabelSequence)
				target = ((LabelSequence) target).toMallet();
			list.add(new cc.mallet.types.Instance(data, target, instance.getName(), instance.source));
		}
		return list;
	}
}
