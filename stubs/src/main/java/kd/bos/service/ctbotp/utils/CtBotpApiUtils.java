/* Stand-in for the platform's cross-tenant API utilities; the project only names the class (logger category). */
package kd.bos.service.ctbotp.utils;

public class CtBotpApiUtils {
}
