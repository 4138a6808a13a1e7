/*
 * Callback contract for reporting progress as a maximum, a position and steps.
 */
package app.progress;

public interface ProgressListener {

  public void setMax(int value);
  public void setProgress(int value);
  public void advance(int steps);
}
