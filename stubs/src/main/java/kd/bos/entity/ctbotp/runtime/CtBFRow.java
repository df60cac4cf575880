/* Plain stand-in of the platform's cross-tenant conversion engine: a link row from a source bill to its downstream bill. */
package kd.bos.entity.ctbotp.runtime;

public class CtBFRow {
	private final BillRef sId;
	private final BillRef id;

	public CtBFRow(Long sourceBillId, Long targetBillId) {
		this.sId = new BillRef(sourceBillId);
		this.id = new BillRef(targetBillId);
	}

	/** The source bill. */
	public BillRef getSId() {
		return sId;
	}

	/** The downstream bill. */
	public BillRef getId() {
		return id;
	}

	public static class BillRef {
		private final Long billId;

		BillRef(Long billId) {
			this.billId = billId;
		}

		public Long getBillId() {
			return billId;
		}
	}
}
