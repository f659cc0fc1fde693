package com.ralrorix.quechao.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralrorix.framework.core.AccessToken;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseActivity;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ExecutorAsyncTask;
import com.ralrorix.framework.core.TaskListener;
import com.ralrorix.framework.database.DataManager;
import com.ralrorix.module.chatting.ReceiveMessageTask;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in servers and Redis run once for the whole run, and each test
 * starts from fresh app singletons, as a new process would.
 */
@RunWith(QuechaoTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StubServer.start();
        startRedis();
    }

    /** Starts Debian's redis-server on 6379 unless something listens there already. */
    private static synchronized void startRedis() throws Exception {
        if (listening(6379)) {
            return;
        }
        new ProcessBuilder("redis-server", "--port", "6379", "--save", "", "--appendonly", "no", "--daemonize", "yes")
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
        for (int i = 0; i < 100 && !listening(6379); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final List<Runnable> mRestores = new ArrayList<Runnable>();

    /** Answers a command of the app's server with the test's own route until the test ends. */
    protected void answer(String path, StubServer.Route route) {
        StubServer.Route old = server.api(path, route);
        mRestores.add(0, () -> server.api(path, old));
    }

    /** The same for a command of the Sina Weibo stand-in. */
    protected void answerWeibo(String path, StubServer.Route route) {
        StubServer.Route old = server.weibo(path, route);
        mRestores.add(0, () -> server.weibo(path, old));
    }

    /** The app keeps its singletons in static fields; a new process would start without them. */
    @Before
    public void freshSingletons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"mApplicationContext", "mDataManager", "mAccessToken", "mAppPreference"}) {
            setStatic(BaseActivity.class, name, null);
        }
        setStatic(AppPreference.class, "mInstance", null);
        setStatic(DataManager.class, "mInstance", null);
        setStatic(AccessToken.class, "mAccessToken", null);
        setStatic(BaseTask.class, "mAccessToken", AccessToken.getInstance(app));
        BaseTask.setContext(app);
    }

    /**
     * Lets the test's background work end and deliver its results before the next test starts, as
     * if the process ended: the chat receiver stops listening, other tasks run to their end.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        for (Runnable restore : mRestores) {
            restore.run();
        }
        ReceiveMessageTask.getInstance().unsubscribe();
        Field executor = ExecutorAsyncTask.class.getDeclaredField("EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
        waitFor(() -> pool.getActiveCount() == 0 && !screenThreadRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A thread a screen started itself, such as one storing a page in the local database. */
    private static boolean screenThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.ralrorix.module.")) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs a task through ExecutorAsyncTask, as a screen does, and waits until it has finished. */
    protected static <T extends BaseTask> T run(T task) throws Exception {
        final boolean[] finished = {false};
        new ExecutorAsyncTask(task, new TaskListener() {
            @Override
            public void onTaskUpdate(Object cmd, Integer[] progress) {
            }

            @Override
            public void onTaskFinished(Object result) {
                finished[0] = true;
            }

            @Override
            public void onTaskStart(Object result) {
            }
        }).execute((BaseTask) null);
        waitFor(() -> finished[0]);
        return task;
    }
}
