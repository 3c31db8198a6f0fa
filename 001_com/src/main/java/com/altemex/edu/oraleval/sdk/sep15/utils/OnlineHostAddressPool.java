/*
 * Holds a static pool of three fallback scoring servers on port 8085, plus a current host that
 * starts as the named default. NEXT picks a random pool entry, makes it current and removes it, so
 * repeated calls try each fallback once and return false when the pool is empty. RESET refills the
 * pool and restores the default. RANDOM_IP picks without removing, and RANDOM_HTTP_IP returns one
 * of the three HTTP addresses.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import java.util.ArrayList;
import java.util.Random;

public class OnlineHostAddressPool {
	private static HostAndPort CUR;
	private static ArrayList<HostAndPort> HOSTS;
	private static Random RND;
	private static final String MAJOR = "scoring.speech.example";
	private static final String SH = "203.0.113.10";
	private static final String BJ = "203.0.113.11";
	private static final String GZ = "203.0.113.12";
	private static final String HTTP_BJ = "203.0.113.21";
	private static final String HTTP_GZ = "203.0.113.22";
	private static final String HTTP_SH = "203.0.113.23";
	private static final String[] HTTP_IPS;
	private static final int PORT = 8085;
	public static final int PORT2 = 80;
	static {
		HTTP_IPS=new String[]{HTTP_BJ,HTTP_GZ, HTTP_SH};
		HOSTS = new ArrayList<>(3);
		ResetPool();
		RND = new Random();
	}
	private static void ResetPool(){
		HOSTS.clear();
		HOSTS.add(new HostAndPort(SH, PORT));
		HOSTS.add(new HostAndPort(BJ, PORT));
		HOSTS.add(new HostAndPort(GZ, PORT));
		CUR=DEFAULT();
	}
	public static HostAndPort DEFAULT(){
		return new HostAndPort(MAJOR, PORT);
	}
    public static String RANDOM_HTTP_IP(){
        return HTTP_IPS[RND.nextInt(HTTP_IPS.length)];
    }
	public static HostAndPort RANDOM_IP(){
		// Still draws from whatever NEXT has left; on an emptied pool, nextInt(0) throws.
		int idx=RND.nextInt(HOSTS.size());
		return HOSTS.get(idx);
	}
	public static HostAndPort CURRENT(){
		return CUR;
	}
	public static void RESET(){
		ResetPool();
	}
	public static boolean NEXT(){
		if(HOSTS.size()>0){
			int idx=RND.nextInt(HOSTS.size());
			CUR=HOSTS.get(idx);
			// Removing the chosen host means the same fallback is never chosen twice before RESET.
			HOSTS.remove(idx);
			return true;
		}
		return false;
	}
	public static class HostAndPort{
		public int port;
		public String host;
		public HostAndPort(String host,int port){
			this.host=host;
			this.port=port;
		}
        @Override
        public String toString() {
            return host+":"+port;
        }
    }
}
