/* Stand-in for the platform's common cross-tenant MQ: a typed message carrying a JSON text. */
package kd.bos.svc.mq;

public class CtMqCommonArgs {
	private String type;
	private String message;

	public static CtMqCommonArgs build(String type, String message) {
		CtMqCommonArgs args = new CtMqCommonArgs();
		args.type = type;
		args.message = message;
		return args;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
