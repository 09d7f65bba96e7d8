/*
 * Connects to a host:port server on the constructing thread, with a two-second connect timeout and
 * the caller's timeOut for reads. It then sends request packages and reports each reply through a
 * SocketResult callback. Each send starts a reader thread that gathers the reply into bufferArea
 * and posts to handler, so parsePackage runs on the thread that built the object. A reply starting
 * with two 0x29 bytes, ending in 0x0d and of type 0xFF closes the socket and goes to ParsePackage.
 * Other outcomes give -99 or -100.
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
import java.net.UnknownHostException;

import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

/**
 * 连接服务器的Socket，负责和服务器正常收发数据包
 */
public class SocketServer
{
	protected final String TAG = "SocketServer";
	private Context context; // 上下文
	private Socket socket; // Socket变量
	private OutputStream outputStream; // 输出流
	private InputStream inputStream; // 输入流
	private String socketIP; // 服务器IP地址
	private int socketPort; // 服务器端口
	private int timeOut; // 超时时间
	private byte[] bufferArea = null; // 存储数据缓存区
	private int arrayIndex = 0;
	private SocketResult socketResult;
	/**
	 * Counts failed sends since the last successful one; a success sets it back to 0.
	 */
	int reconnectionTimes = 0;// 重连次数

	// 构造函数
	public SocketServer(String socketAddress, Context context, int timeOut, SocketResult socketResult)
	{
		this.socketIP = socketAddress.substring(0, socketAddress.indexOf(":"));
		this.socketPort = Integer.parseInt(socketAddress.substring(socketAddress.indexOf(":") + 1, socketAddress.length()));
		this.socketResult = socketResult;
		this.context = context;
		this.timeOut = timeOut;
		createSocket();
	}

	/**
	 * Runs on the caller's thread, so the constructor blocks while connecting.
	 */
	private boolean createSocket()
	{
		if (Build.VERSION.SDK_INT > 8)
		{
			StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy((new StrictMode.VmPolicy.Builder()).detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		}
		try
		{
			if (socket != null)
			{
				socket.close();
				bufferArea = null;
			}
			socket = new Socket();
			// A failure is only logged. The streams stay null, so sendPackage's write throws and
			// the callback gets -100.
			socket.connect(new InetSocketAddress(socketIP, socketPort), 2 * 1000); // 第二个参数 连接超时
			socket.setSoTimeout(timeOut); // 响应超时
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
		}
		catch (UnknownHostException e)
		{
			LogSwitch.e(TAG, "createSocket", "UnknownHostException", e);
		}
		catch (IOException e)
		{
			LogSwitch.e(TAG, "createSocket", "IOException", e);
		}
		return true;
	}

	/**
	 * 发送信息到服务器，接收返回包
	 * @param pkg
	 */
	public void sendPackage(byte[] pkg)
	{
		if (StringResource.state_net == null)
		{
			// Reports -100 and sends nothing.
			socketResult.result(-100, null);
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
			reconnectionTimes++;
			// No connection or a failed write: the caller is told, as with no network.
			if (socketResult != null)
			{
				socketResult.result(-100, null);
			}
		}
	}

	private byte[] buff = new byte[1024]; // 缓存数组

	private int counter = 0;

	/**
	 * 接受包
	 */
	private void receivePackage()
	{
		arrayIndex = 0;
		// Room for 2097152 bytes, allocated anew on every send before the reader thread starts.
		bufferArea = new byte[1024 * 1024 * 2];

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
							int count = inputStream.read(buff, 0, buff.length);
							int index = counter++;
							LogSwitch.i(TAG, "receivePackage", "下载循环" + index + "次");
							append(buff, 0, count);
							// 2500 bytes arriving as 1024, 1024 and 452 keep reading after the two
							// full reads. They stop at the third if its last byte is 0x0d.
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
							// A read timeout lands here and closes the socket, so the next send on
							// this object fails its write and reports -100.
							closeSocket();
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
			byte[] temp = new byte[arrayIndex];
			System.arraycopy(bufferArea, 0, temp, 0, temp.length);
			// Stricter than the loop's end test: a reply cut short by a timeout is reported as -99
			// unless it happens to end in 0x0d.
			if (arrayIndex != 0 && temp != null && temp[0] == 0x29 && temp[1] == 0x29 && temp[temp.length - 1] == 0x0d)
			{
				switch (temp[2])
				{
				// Only type 0xFF gets a callback, after the socket is closed; other types return
				// without one.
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
	 * Bound to the Looper of the thread that constructs this object, which must have one.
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
