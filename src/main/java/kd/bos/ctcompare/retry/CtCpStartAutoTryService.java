/*
 * First chain link; startTry only triggers the next handler's record loop, so that handler must be
 * set.
 */
package kd.bos.ctcompare.retry;

public class CtCpStartAutoTryService implements ICtCpRetryService {

	private ICtCpRetryService nextHandler;

	@Override
	public void setNextHandler(final ICtCpRetryService nextHandler) {
		this.nextHandler = nextHandler;
	}

	@Override
	public void startTry() {
		nextHandler.loopCpSchemeRecord();
	}

}
