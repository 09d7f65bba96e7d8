package mc.obd.socket;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import mc.obd.interfas.SocketResult;
import mc.obd.resource.StringResource;
import mc.obd.tools.LogSwitch;

/**
 * 连接服务器的Socket，负责和服务器正常收发数据包
 */
public class SocketGPS
{
	protected final String TAG = "SocketGPS";
	private Context context; // 上下文
	private Socket socket; // Socket变量
	private OutputStream outputStream; // 输出流
	private InputStream inputStream; // 输入流
	private String socketIP; // 服务器IP地址
	private int socketPort; // 服务器端口
	private int timeOut; // 超时时间
	private byte[] buff = new byte[1024]; // 缓存数组
	private byte[] bufferArea = null; // 存储数据缓存区
	private int arrayIndex = 0;
	private SocketResult socketResult;
	int reconnectionTimes = 0;// 重连次数
	private byte[] pkgWaiting; // 等待连接后发送的包
	private final Object reading = new Object(); // 一次只有一个线程读回复

	// 构造函数
	public SocketGPS(Context context, int timeOut)
	{
		String socketAddress = StringResource.addressGPS;
		this.socketIP = socketAddress.substring(0, socketAddress.indexOf(":"));
		this.socketPort = Integer.parseInt(socketAddress.substring(socketAddress.indexOf(":") + 1, socketAddress.length()));
		this.context = context;
		this.timeOut = timeOut;
		// Connecting runs on a background thread, so the constructor returns before the streams
		// exist; a package sent before then waits for the connection.
		createSocket();
	}

	private boolean createSocket()
	{
		if (Build.VERSION.SDK_INT > 8)
		{
			// This applies to the constructing thread. With a log-only policy, network calls there
			// are logged instead of throwing NetworkOnMainThreadException.
			StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			// penaltyDeath is process-wide: a leaked SQLite object ends the app.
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
						// After three failed connects the callback gets -2 and retrying stops; a
						// successful write in sendPackage resets the count.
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
									// Cleared so a pending parsePackage reports -99 instead of
									// returning old bytes.
									bufferArea = null;
								}
								socket = new Socket();
								// Each read waits at most 3 s before throwing, which ends the
								// receive loop.
								socket.setSoTimeout(3000);
								socket.connect(new InetSocketAddress(socketIP, socketPort));
								inputStream = socket.getInputStream();
								synchronized (SocketGPS.this)
								{
									outputStream = socket.getOutputStream();
									if (pkgWaiting != null)
									{
										sendPackage(pkgWaiting, socketResult);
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
		return true;
	}

	public synchronized void sendPackage(byte[] pkg, SocketResult socketResult)
	{
		// Every send replaces the callback, so connect failures and replies go to the latest one.
		this.socketResult = socketResult;
		// Reports -100 and sends nothing.
		if (StringResource.state_net == null)
		{
			socketResult.result(-100, null);
			return;
		}

		if (outputStream == null)
		{
			// 连接建立后发送
			pkgWaiting = pkg;
			return;
		}
		try
		{
			outputStream.write(pkg);
			outputStream.flush();
			receivePackage();
			reconnectionTimes = 0;
		}
		catch (IOException e)
		{
			LogSwitch.e(TAG, "sendPackage", "IOException", e);
			// The server dropped the connection: connect again and send the package then.
			outputStream = null;
			pkgWaiting = pkg;
			reconnectionTimes = 0;
			createSocket();
		}
		catch (NullPointerException e)
		{

		}
	}

	private int counter = 0;

	/**
	 * 接受包
	 */
	private void receivePackage()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// The readers take turns, so each reads a reply of its own into the buffer.
				synchronized (reading)
				{
					arrayIndex = 0;
					// 10240 bytes; a read that would overflow it is logged by append and not
					// counted.
					bufferArea = new byte[10 * 1024];
					try
					{
						while (true)
						{
							try
							{
								// The pause lets more bytes arrive before each read.
								Thread.sleep(100);
								int count = inputStream.read(buff, 0, buff.length);
								if (count <= 0)
								{
									break;
								}
								int index = counter++;
								LogSwitch.i(TAG, "receivePackage", "下载循环" + index + "次");
								append(buff, 0, count);
								// A short read ends the reply once it ends with the "###" of a
								// reply: 2500 bytes arriving as 1024, 1024 and 452 stop after the
								// third read, and a reply cut into pieces is read on.
								if (count < buff.length && buff[count - 1] == '#')
								{
									break;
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
						// parsePackage always runs on the Handler's thread, however the loop ended,
						// with the bytes of this reply.
						Message message = new Message();
						message.what = 0;
						message.obj = bufferArea == null ? null : Arrays.copyOf(bufferArea, arrayIndex);
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * 收集零散的包
	 * 
	 * @param buff
	 *            缓存数组
	 * @param off
	 *            偏移量
	 * @param len
	 *            长度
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

	private void parsePackage(byte[] temp)
	{
		if (temp == null)
		{
			socketResult.result(-99, null);
		}
		else
		{
			try
			{
				String reply = new String(temp, "GBK");
				// An empty reply yields no callback.
				if (reply.length() != 0)
				{
					socketResult.result(1, reply);
				}

			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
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
			if (socket != null)
			{
				// Closing the socket also closes its streams.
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

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				parsePackage((byte[]) msg.obj);
				break;
			default:
				break;
			}
		};
	};
}
