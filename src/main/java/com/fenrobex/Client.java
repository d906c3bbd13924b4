/*
 * Runs a client that shows a 765 by 503 Swing window and, every 20 ms on the main thread, advances
 * the cache download, draws a loading bar into the shared PixelBuffer and repaints. The
 * constructor creates five archives, publishes them as ArchiveStore's static fields and passes
 * each to netCache.request. Each cycle keeps a socket to the update server open. getLoadingPercent
 * makes an ArchiveLoader for every archive whose index has arrived and counts the loaded ones.
 * When all five are loaded, the custom interfaces' callbacks run once.
 */
package com.fenrobex;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import net.runelite.api.hooks.Callbacks;
import net.runelite.api.hooks.EventSink;
import unnamed.Archive;
import unnamed.ArchiveLoader;
import unnamed.ArchiveStore;
import unnamed.ClientConfig;
import unnamed.CustomInterface;
import unnamed.GameFont;
import unnamed.NetCache;
import unnamed.NetSocket;
import unnamed.PixelBuffer;
import unnamed.Rasterizer2D;
import unnamed.WidgetScreen;

/**
 * Starts the client: a 765 by 503 window, the cache downloaded from the update server with a
 * loading progress, then the custom interfaces built.
 */
public class Client {
    /**
     * Fixed canvas size; the window size and the centred loading box are derived from it.
     */
    public static final int WIDTH = 765;
    public static final int HEIGHT = 503;

    public static Client instance;
    public static int loopCycle;
    public static int canvasHeight = HEIGHT;
    public static GameFont textFont = new GameFont("Dialog", 12);
    public static int viewportX;
    public static int viewportY;
    public static int viewportWidth = WIDTH;
    public static int viewportHeight = HEIGHT;
    public static final Projection projection = new Projection();

    public boolean menuRequested;
    public String[] menuActionText = new String[500];
    public int[] menuActionIds = new int[500];
    public int menuOptionCount;
    public boolean interpolateObjectAnimations;
    /**
     * The client states that pick scenery variants (see ObjectDefinition), by id; all 0 at start.
     * The game server sets them, through code that is not in this client.
     */
    public final int[] states = new int[65536];

    /**
     * getTileHeights returns this same array, not a copy.
     */
    private final int[][][] tileHeights = new int[4][105][105];
    private Callbacks callbacks;
    private int gameCycle;

    private final String host;
    private final NetCache netCache = new NetCache();
    private final Archive[] archives;
    /**
     * Slot i belongs to archives[i] and stays null until that archive's index has loaded.
     */
    private final ArchiveLoader[] archiveLoaders;
    private final List<CustomInterface> interfaces = List.of(new WidgetScreen());
    /**
     * Keeps the interface callbacks to a single run.
     */
    private boolean interfacesBuilt;
    /**
     * Starts at 0, so the first cycle may connect at once.
     */
    private int nextConnectCycle;

    /**
     * Where a 3D point lands on the screen; screenX is -1 when it is off screen.
     */
    public static final class Projection {
        public int screenX = -1;
        public int screenY = -1;
    }

    public Client(String host) {
        instance = this;
        this.host = host;
        // Created first, because paintComponent and drawLoading both use PixelBuffer.image.
        PixelBuffer.create(WIDTH, HEIGHT);
        ArchiveStore.frameSetStore = new Archive(netCache, ArchiveStore.FRAME_SETS, false);
        ArchiveStore.skeletonStore = new Archive(netCache, ArchiveStore.SKELETONS, false);
        ArchiveStore.configStore = new Archive(netCache, ArchiveStore.CONFIGS, false);
        ArchiveStore.modelStore = new Archive(netCache, ArchiveStore.MODELS, false);
        ArchiveStore.spriteStore = new Archive(netCache, ArchiveStore.SPRITES, false);
        archives = new Archive[] {ArchiveStore.frameSetStore, ArchiveStore.skeletonStore, ArchiveStore.configStore,
                ArchiveStore.modelStore, ArchiveStore.spriteStore};
        archiveLoaders = new ArchiveLoader[archives.length];
        for (Archive archive : archives) {
            netCache.request(archive, archive.index);
        }
    }

    /**
     * The update server's host is the first argument, else the client.host property, else
     * ClientConfig.serviceHost.
     */
    public static void main(String[] args) {
        String host = args.length > 0 ? args[0] : System.getProperty("client.host", ClientConfig.serviceHost);
        Client client = new Client(host);
        client.setCallbacks(new EventSink());
        JPanel canvas = client.openWindow();
        // Runs on the main thread until interrupted; repaint asks Swing to paint the buffer on its
        // own thread.
        while (true) {
            client.cycle();
            canvas.repaint();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private JPanel openWindow() {
        JPanel canvas = new JPanel() {
            @Override
            protected void paintComponent(Graphics graphics) {
                graphics.drawImage(PixelBuffer.image, 0, 0, null);
            }
        };
        canvas.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // True after a right-button press, false after any other press; it holds until the
                // next press.
                menuRequested = SwingUtilities.isRightMouseButton(event);
            }
        });
        // The frame is built on the Swing thread, but the canvas is returned at once, so cycles
        // may start before the window shows.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(ClientConfig.clientName);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setResizable(ClientConfig.isResizable);
            frame.add(canvas);
            frame.pack();
            frame.setVisible(true);
        });
        return canvas;
    }

    /**
     * One client cycle: the cache download goes on (connecting again after the socket is
     * dropped), the loading progress is drawn, and once every archive is loaded the custom
     * interfaces are built.
     */
    public void cycle() {
        loopCycle++;
        gameCycle++;
        // A new socket is opened only when process() returns false and the wait is over; a failure
        // at loopCycle 10 waits until 60, about a second at 20 ms per cycle.
        if (!netCache.process() && loopCycle >= nextConnectCycle) {
            try {
                netCache.connect(new NetSocket(new Socket(host, ClientConfig.servicePort)), false);
            } catch (IOException e) {
                System.err.println("update server unreachable: " + e.getMessage());
                nextConnectCycle = loopCycle + 50;
            }
        }
        int percent = getLoadingPercent();
        if (percent == 100 && !interfacesBuilt) {
            interfacesBuilt = true;
            for (CustomInterface component : interfaces) {
                for (Function0<Unit> callback : component.getCallbacks()) {
                    callback.invoke();
                }
            }
        }
        drawLoading(percent);
    }

    /**
     * The share of archives whose listed groups have all arrived.
     */
    public int getLoadingPercent() {
        for (int i = 0; i < archives.length; i++) {
            // Each loader is made once, on the first call that sees its archive's index loaded,
            // and is also added to the static ArchiveLoader.loaders list.
            if (archiveLoaders[i] == null && archives[i].isIndexLoaded()) {
                archiveLoaders[i] = new ArchiveLoader(archives[i], Integer.toString(archives[i].index));
                ArchiveLoader.loaders.add(archiveLoaders[i]);
            }
        }
        // A static counter, reset and recounted on every call.
        ArchiveLoader.loadCounter = 0;
        for (ArchiveLoader loader : archiveLoaders) {
            if (loader != null && loader.isLoaded()) {
                ArchiveLoader.loadCounter++;
            }
        }
        // Integer division gives steps of 20: three of five loaded gives 300 / 5 = 60.
        return ArchiveLoader.loadCounter * 100 / archives.length;
    }

    private void drawLoading(int percent) {
        Rasterizer2D.setClip(0, 0, WIDTH, HEIGHT);
        Rasterizer2D.fillRectColor(0, 0, WIDTH, HEIGHT, 0);
        // Centres a 304 by 34 box: x = 382 - 152 = 230, y = 251 - 18 = 233.
        int x = WIDTH / 2 - 152;
        int y = HEIGHT / 2 - 18;
        Rasterizer2D.fillRectColor(x, y, 304, 34, ClientConfig.colorRed);
        Rasterizer2D.fillRectColor(x + 2, y + 2, 300, 30, 0);
        // The bar is percent * 3 wide, so 100 fills the 300-pixel inside and 60 gives 180.
        Rasterizer2D.fillRectColor(x + 2, y + 2, percent * 3, 30, ClientConfig.colorRed);
        // Shadow -1 draws no shadow; y + 22 is the baseline.
        textFont.drawText("Loading - " + percent + "%", x + 110, y + 22, ClientConfig.colorWhite, -1);
    }

    public static String formatText(String text) {
        // Upper-cases only the first character, so hello becomes Hello; empty text is returned
        // unchanged.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public boolean isResized() {
        return ClientConfig.isResizable;
    }

    public int[][][] getTileHeights() {
        return tileHeights;
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isInterpolateObjectAnimations() {
        return interpolateObjectAnimations;
    }

    public int getGameCycle() {
        return gameCycle;
    }
}
