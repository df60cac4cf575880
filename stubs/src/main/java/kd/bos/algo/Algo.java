/* Stand-in for the platform's algo engine: builds a data set from collection inputs. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.input.CollectionInput;

public class Algo {
	public static Algo create(String algoKey) {
		return new Algo();
	}

	/** A data set over the rows of the given collection inputs (the columns of the first). */
	public DataSet createDataSet(Input[] inputs) {
		RowMeta meta = inputs.length == 0 ? new RowMeta(new String[0]) : ((CollectionInput) inputs[0]).getRowMeta();
		String[] names = meta.getFieldNames();
		List<Row> rows = new ArrayList<>();
		for (Input in : inputs) {
			for (Object[] values : ((CollectionInput) in).getRows()) {
				rows.add(new Row() {
					public Object get(int index) {
						return values[index];
					}

					public Object get(String name) {
						for (int i = 0; i < names.length; i++) {
							if (names[i].equalsIgnoreCase(name))
								return values[i];
						}
						throw new IllegalArgumentException("No column " + name);
					}
				});
			}
		}
		Iterator<Row> it = rows.iterator();
		return new DataSet() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Row next() {
				return it.next();
			}

			public RowMeta getRowMeta() {
				return meta;
			}

			public Iterator<Row> iterator() {
				return it;
			}

			public void close() {
			}
		};
	}
}
