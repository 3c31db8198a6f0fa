/*
 * Keeps a static pool of fallback server addresses plus a current host, which starts as a default
 * entry that is not in the pool. switchToNextHost draws a random remaining entry, makes it current
 * and removes it, so each pooled address is tried at most once until resetHosts refills the pool.
 */
package cn.gardario.oraleval.sdk;

import java.util.ArrayList;
import java.util.Random;

final class OnlineHostAddressPool {
	public static class HostAndPort {
		public String host;
		public int port;

		public HostAndPort(String host, int port) {
			this.host = host;
			this.port = port;
		}

		@Override
		public String toString() {
			return host + ":" + port;
		}
	}

	private static ArrayList<HostAndPort> hostList = new ArrayList<HostAndPort>(
			3);
	private static Random random;
	private static HostAndPort currentHost;

	private static void initHosts() {
		hostList.add(new HostAndPort("203.0.113.1", 8085));
		hostList.add(new HostAndPort("203.0.113.2", 8085));
		hostList.add(new HostAndPort("203.0.113.3", 8085));
		currentHost = new HostAndPort("speech-eval.example", 8085);
	}

	static {
		initHosts();
		random = new Random();
	}

	public static HostAndPort getCurrentHost() {
		return currentHost;
	}

	/**
	 * Clears the list before filling it again, so each host appears once after a reset.
	 */
	public static void resetHosts() {
		hostList.clear();
		initHosts();
	}

	/**
	 * 换到下一个可用服务器ip+port,并将已使用的ip+port删除
	 * 
	 * @return 有可用服务器则返回true, 否则返回false
	 */
	public static boolean switchToNextHost() {
		boolean isSwitched = false;
		if (hostList.size() > 0) {
			isSwitched = true;
			// Example: with 3 hosts left, nextInt(3) yields 0 to 2 and 2 hosts remain after
			// removal. After the third switch the method returns false, and currentHost keeps the
			// last host drawn.
			int position = random.nextInt(hostList.size());
			currentHost = hostList.get(position);
			hostList.remove(position);
		}
		return isSwitched;
	}
}
