/*
 * Contract for fragments that reload data and report loading progress.
 */
package uk.co.senab.blueNotifyFree.fragments;

public abstract interface FPlusFragmentInterface
{
  public abstract void refresh(boolean showDialog);
  
  public abstract void showProgress(boolean isEnding);
}
