/* Stand-in for the platform's algo column type; only named as an array element type. */
package kd.bos.algo;

public class DataType {
}
