// Stand-in for AutoSize's marker interface: screens implementing it opt out of size adaptation.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
