/* Stand-in for the platform's time service handed to the filter builder; filter values are literal dates, so it holds nothing. */
package kd.bos.service;

public class TimeService {
}
