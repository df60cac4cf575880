/* Stand-in for the platform's algo data set: a materialised, forward-only list of rows. */
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {
	boolean hasNext();

	Row next();

	RowMeta getRowMeta();

	@Override
	void close();
}
