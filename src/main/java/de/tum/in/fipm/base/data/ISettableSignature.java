package de.tum.in.fipm.base.data;

import java.util.List;

/**
 * An object whose signature can be edited by the user.
 */
public interface ISettableSignature {

	public void setSignature(List<Signature> signature);

	public List<Signature> getSignature();
}
