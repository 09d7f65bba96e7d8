/*
 * Opens a TCP connection to a "host:port" address when constructed and starts a background thread
 * that reads from it. Each chunk it receives is only logged as formatted bytes. sendPackage writes
 * a byte array to the same connection, and closeSocket closes it when the packet's first or second
 * byte is 0x29. The socket, its streams and the 8192-byte read buffer are shared between the
 * caller's thread and the reader thread. Construction also installs StrictMode policies on the
 * calling thread and the VM.
 */
package mc.obd.socket;

import android.os.Build;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import mc.obd.tools.LogSwitch;

/**
 * 框架服务器socket
 * 此类使用时，先使用构造函数获得一个实例有了实例之后直接发送和接收数据
 */
public class SocketChat {
	
	protected final String TAG = "SocketChat";
	
	//用于socket连接
	private Socket socket = null;
	private String socketIP;// 主机
	private int socketPort;// 端口号

	//输入输出流用于发送和接收数据
	private OutputStream socketOutputStream = null;
	private InputStream socketInputStream = null;
	
	/**
	 * Reused by the reader thread for every read; each chunk is copied out before the next read
	 * overwrites it.
	 */
	private byte[] buff=new byte[8192];
	
	/**
	 * 构造函数，传入服务器地址
	 * 
	 * @param address 服务器地址
	 */
	public SocketChat(String address) {
		
		// The address must contain ":". For example, "host:9000" gives host "host" and port 9000.
		// With no colon, substring throws; a non-numeric port throws NumberFormatException.
		this.socketIP = address.substring(0, address.indexOf(":"));
		this.socketPort = Integer.parseInt(address.substring(address.indexOf(":") + 1, address.length()));
		createSocket();
	}
	
	/**
	 * 获取Socket
	 */
	private boolean createSocket() {
		
		LogSwitch.d(TAG,"createSocket","---------");
		
		// On SDK levels above 8 the VM policy uses penaltyDeath, so a leaked SQLite object ends
		// the process, while thread violations are only logged.
		if (Build.VERSION.SDK_INT > 8) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectDiskReads().detectDiskWrites().detectNetwork()
            .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
            .build());
    	} 
		
		// Connection errors are logged, not thrown, so the constructor still returns. The streams
		// then stay null, and sendPackage on that instance returns false.
		try {
			//有socket就先关闭在创建，防止socket内存占有
			if(socket != null){ 
				socket.close();
			}
			
			socket = new Socket();
			// 连接服务器
			socket.connect(new InetSocketAddress(socketIP, socketPort));
			//获取输入输出流，用于发送和接收数据
			socketOutputStream = socket.getOutputStream();
			socketInputStream = socket.getInputStream();
			//设置超时时间
			socket.setSoTimeout(3000);
			
			// The reader starts only after a successful connect. The 3000 ms timeout makes idle
			// reads throw SocketTimeoutException, which the reader treats as a reason to read
			// again.
			receivePackage();

		} catch (UnknownHostException e) {
			LogSwitch.e(TAG, "createSocket", "UnknownHostException",e);
			return false; 
		} catch (IOException e1) {
			LogSwitch.e(TAG, "createSocket", "IOException",e1);
			return false;
		}
		return false;
	}
	
	/**
	 * 发送数据包
	 * @param buff
	 */
	public boolean sendPackage(byte[] buff){
		boolean isSuccessful = false;
		LogSwitch.d(TAG, "sendPackage", "正在发送数据");
		try {
			socketOutputStream.flush();
			socketOutputStream.write(buff);
			
			FormaterByte formaterByte = new FormaterByte();
			formaterByte.toString("发送的数据", buff);
			// True only means write returned without an exception; nothing confirms the server
			// received the data.
			isSuccessful = true;
		} catch (Exception e1) {
			LogSwitch.e(TAG, "sendPackage" ,"发送数据发生错误",e1);
		}
		return isSuccessful;
	}
	
	/**
	 * 接受包，流结束时退出线程
	 */
	private void receivePackage(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The outer loop resumes reading after a read timeout. The thread ends at the end
				// of the stream or on any other error, such as a closed socket.
				while (true) {
					try {
						int length;
						// read returns -1 at end of stream, which ends the loop and then the
						// thread.
						while ((length = socketInputStream.read(buff, 0, buff.length)) > 0) {
							
							byte[] dataByte = new byte[length];
							System.arraycopy(buff,0, dataByte,0,length);
							
							FormaterByte formaterByte = new FormaterByte();
							formaterByte.toString("接收的数据", dataByte);
						}
						return;
					} catch (Exception e1) {
						LogSwitch.e(TAG, "receivePackage", "Exception",e1);
						if (!(e1 instanceof SocketTimeoutException)) {
							return;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 关闭客户端串流
	 * 
	 * @param buff 传过来的是否是登录包，如果是登录包需要关闭socket
	 */
	public void closeSocket(byte[] buff) {
		//checkSum标志关闭socket
		if (buff[0] == (byte) 0x29 || buff[1] == (byte) 0x29) {//判断包里面是不是关闭socket的标志
			// Closing the socket also makes the reader thread's blocked read fail with a
			// non-timeout exception, which ends that thread.
			try {
				
				socket.close();
			} catch (IOException e1) {
				LogSwitch.e(TAG, "closeSocket", "IOException",e1);
			}
		}

	}
}
