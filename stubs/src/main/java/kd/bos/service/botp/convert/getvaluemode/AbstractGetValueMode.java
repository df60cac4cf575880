/* Stand-in for the platform's base class of value readers. */
package kd.bos.service.botp.convert.getvaluemode;

public abstract class AbstractGetValueMode implements IGetValueMode {
}
