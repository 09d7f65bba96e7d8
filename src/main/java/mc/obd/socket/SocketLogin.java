/*
 * Keeps one TCP connection to a host:port server, sends request packages and passes each reply to
 * a SocketResult callback. The constructor starts a thread that connects, trying up to three
 * times. A package sent before then waits in pkgWaiting, and the connecting thread sends it. Each
 * send starts a reader thread that fills bufferArea and then posts to handler, so parsePackage
 * runs on the thread that built the object. A reply of type 0xFF closes the socket and goes to
 * ParsePackage. Failures reach the callback as -2 or -99.
 */
package mc.obd.socket;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

/**
 * 连接服务器的Socket，负责和服务器正常收发数据包
 */
public class SocketLogin
{
	protected final String TAG = "SocketLogin";
	private Context context; // 上下文
	private Socket socket; // Socket变量
	private OutputStream outputStream; // 输出流
	private InputStream inputStream; // 输入流
	private String socketIP; // 服务器IP地址
	private int socketPort; // 服务器端口
	private byte[] buff = new byte[10240]; // 缓存数组
	private byte[] bufferArea = null; // 存储数据缓存区
	private int arrayIndex = 0;
	private SocketResult socketResult;
	private int reconnectionTimes = 0;// 重连次数
	private int counter = 0;
	private byte[] pkgWaiting; // 等待连接后发送的包
	/**
	 * Set once the streams exist and cleared by closeSocket; while it is false, sendPackage stores
	 * the package instead of writing it.
	 */
	public boolean isConnected = false;

	// 构造函数
	public SocketLogin(String socketAddress, Context context, SocketResult socketResult)
	{
		// The address must contain a colon: "host:8080" gives IP "host" and port 8080, and without
		// a colon substring throws.
		this.socketIP = socketAddress.substring(0, socketAddress.indexOf(":"));
		this.socketPort = Integer.parseInt(socketAddress.substring(socketAddress.indexOf(":") + 1, socketAddress.length()));
		this.socketResult = socketResult;
		this.context = context;
		// Connects in the background; a package sent before the connection is up waits for it.
		createSocket();
	}

	/**
	 * 创建并运行线程，监听连接
	 */
	private void createSocket()
	{
		// StrictMode exists from API 9 on. The VM policy ends the process on a leaked SQLite
		// object; the thread policy only logs disk and network use on the calling thread.
		if (Build.VERSION.SDK_INT > 8)
		{
			StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		}
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						LogSwitch.i(TAG, "createSocket", "----------------创建Socket连接");
						// Each failed attempt sleeps one second and adds one, so three failures in
						// a row end in a -2 callback. Only a successful send resets the count.
						if (reconnectionTimes >= 3)
						{
							socketResult.result(-2, null);
							break;
						}
						else
						{
							try
							{
								if (socket != null)
								{
									socket.close();
									bufferArea = null;
								}
								socket = new Socket();
								socket.setSoTimeout(3000);
								socket.connect(new InetSocketAddress(socketIP, socketPort));
								outputStream = socket.getOutputStream();
								inputStream = socket.getInputStream();
								// Takes the same lock as sendPackage, so a concurrent caller
								// either sees isConnected and writes, or has already stored
								// pkgWaiting for this block to send.
								synchronized (SocketLogin.this)
								{
									isConnected = true;
									if (pkgWaiting != null)
									{
										sendPackage(pkgWaiting);
									}
								}
								break;
							}
							catch (Exception e)
							{
								LogSwitch.e(TAG, "createSocket", "IOException", e);
								Thread.sleep(1000);
								reconnectionTimes++;
							}
						}
					}
				}
				catch (Exception e)
				{
					LogSwitch.e(TAG, "createSocket", "Exception", e);
				}
			}
		}).start();
	}

	/**
	 * 发送信息到服务器，接收返回包
	 * @param pkg
	 */
	public synchronized void sendPackage(byte[] pkg)
	{
		if (StringResource.state_net == null)
		{
			// Uses the same -2 code as a failed connect; nothing is sent.
			socketResult.result(-2, null);
			return;
		}
		if (!isConnected)
		{
			// 连接建立后发送
			pkgWaiting = pkg;
			return;
		}
		try
		{
			outputStream.flush();
			outputStream.write(pkg);
			receivePackage();
			reconnectionTimes = 0;
		}
		catch (Exception e)
		{
			LogSwitch.e(TAG, "sendPackage", "IOException", e);
			// The caller waits for an answer, so a failed write is one too.
			socketResult.result(-2, null);
		}
	}

	/**
	 * 接受包
	 */
	private void receivePackage()
	{
		arrayIndex = 0;
		// Holds 20480 bytes, allocated anew for each reply.
		bufferArea = new byte[10 * 1024 * 2];

		try
		{
			socket.setSoTimeout(3000);
		}
		catch (SocketException e1)
		{
			e1.printStackTrace();
		}
		new Thread(new Runnable()
		{

			public void run()
			{
				try
				{
					while (true)
					{
						try
						{
							Thread.sleep(100);
							buff = new byte[10240];
							int count = inputStream.read(buff, 0, buff.length);
							int index = counter++;
							LogSwitch.i(TAG, "receivePackage", "下载循环" + index + "次");
							append(buff, 0, count);
							// A full read means more may follow, and a shorter one ends the reply
							// only if its last byte is 0x0d. For example, 15000 bytes arriving as
							// 10240 and 4760 stop after the second read. A 3000 ms read timeout
							// also ends the loop.
							if (count >= buff.length)
							{
								// 下载循环
							}
							else
							{
								// 以0x0d结尾表示包接收完毕
								byte lastByte = buff[count - 1];
								if (lastByte == (byte) 0x0d)
								{
									break;
								}
							}
						}
						catch (Exception e)
						{
							LogSwitch.e(TAG, "receivePackage", "接收包超时或者已经接收完成");
							break;
						}
					}
				}
				finally
				{
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * 收集零散的包
	 * 
	 * @param buff 缓存数组
	 * @param off 偏移量
	 * @param len 长度
	 */
	private void append(byte[] buff, int off, int len)
	{
		try
		{
			for (int i = 0; i < len; i++)
			{
				bufferArea[arrayIndex + i] = buff[i];
			}
			arrayIndex = arrayIndex + len;
		}
		catch (Exception e)
		{
			LogSwitch.e(TAG, "append", "空数组", e);
		}

	}

	private void parsePackage()
	{
		if (bufferArea == null)
		{
			socketResult.result(-99, null);
		}
		else
		{
			// Copies only the arrayIndex bytes received; the reply must start with two 0x29 bytes.
			byte[] temp = new byte[arrayIndex];
			System.arraycopy(bufferArea, 0, temp, 0, temp.length);
			if (arrayIndex != 0 && temp != null && temp[0] == 0x29 && temp[1] == 0x29)
			{
				// Only type 0xFF gets a callback, after the connection is closed; any other type
				// byte returns without one.
				switch (temp[2])
				{
				case (byte) 0xFF:
					bufferArea = null;
					closeSocket();
					new ParsePackage(context).classifyType(temp, socketResult);
					break;
				default:
					break;
				}
			}
			else
			{
				LogSwitch.e(TAG, "parsePackage", "接收到的包不符合规则");
				if (socketResult != null)
				{
					socketResult.result(-99, null);
				}
			}
		}

	}

	/**
	 * 关闭Socket
	 */
	public void closeSocket()
	{
		try
		{
			socket.close();
			isConnected = false;
			if (outputStream != null)
			{
				outputStream.close();
			}
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			LogSwitch.e(TAG, "closeSocket", "IOException", e);
		}
		catch (NullPointerException e1)
		{
			LogSwitch.e(TAG, "closeSocket", "NullPointerException", e1);
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this object, and that thread must have one.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				parsePackage();
				break;
			default:
				break;
			}
		};
	};
}
