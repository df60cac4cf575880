/* Stand-in for the platform's algo data set input. */
package kd.bos.algo;

public interface Input {
}
