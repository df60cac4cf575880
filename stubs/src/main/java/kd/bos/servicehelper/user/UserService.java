/* Stand-in for the platform's user service handed to the filter builder; filter values are literal, so it holds nothing. */
package kd.bos.servicehelper.user;

public class UserService {
}
