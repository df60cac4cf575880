/* Stand-in for the platform's remote service interface of the comparison task; the project implements it. */
package kd.bos.service.ctcp;

public interface ICtCpTaskService {
	String ctcp(String argsJson);
}
