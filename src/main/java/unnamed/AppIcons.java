/*
 * Builds a fixed set of vector icons once and publishes them as public static constants. Every
 * getter except the settings one reads a cache field on another class and builds the icon only
 * when that field is null. To build, it creates a named builder and a fill, and records a fixed
 * run of calls on a path object (or, for the check icon, a hand-made node list). addPath then
 * receives that list and the fill, and builder.build() produces the value that is written back to
 * the cache. The constants at the end run these getters during class initialization, in
 * declaration order.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Declared abstract and given no instance members, so it is never instantiated with new and is
 * used only through its static constants; initializing it runs all fifteen getters below.
 */
public abstract class AppIcons {

    /**
     * Returns the object already in IconStore.info if there is one; otherwise builds the info icon
     * from five groups of path calls and caches it, so a value placed there earlier skips the
     * build entirely.
     */
    private static VectorImage getInfo() {
        // The field is read once into a local so the null test and the return use the same
        // reference.
        VectorImage value = IconStore.info;
        if (value == null) {
            // The string given to the builder matches the icon's name; each getter that builds
            // passes its own name here.
            VectorImageBuilder builder = new VectorImageBuilder("info");

            // A new fill is made for each build, and every build in this class uses the same
            // ColorValues.defaultFill argument, so the icons differ only in their path data.
            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            // The calls fall into groups that each end with a close() call and begin with moveTo or
            // moveToRelative; path.nodes collects all of them as one list for addPath.
            path.moveTo(11.0F, 17.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineTo(11.0F);
            path.horizontalLineTo(11.0F);
            path.verticalLineToRelative(6.0F);
            path.close();
            path.moveTo(12.71F, 8.71F);
            path.quadTo(13.0F, 8.42F, 13.0F, 8.0F);
            path.quadTo(13.0F, 7.57F, 12.71F, 7.29F);
            path.reflectiveQuadTo(12.0F, 7.0F);
            path.reflectiveQuadTo(11.29F, 7.29F);
            path.reflectiveQuadTo(11.0F, 8.0F);
            path.quadToRelative(0.0F, 0.42F, 0.29F, 0.71F);
            path.reflectiveQuadTo(12.0F, 9.0F);
            path.reflectiveQuadTo(12.71F, 8.71F);
            path.close();
            // After this first call, the steps of this group up to its close() appear unchanged in
            // both builds of getError, so editing them here makes the shapes diverge.
            path.moveTo(12.0F, 22.0F);
            path.quadTo(9.93F, 22.0F, 8.1F, 21.21F);
            path.quadTo(6.28F, 20.43F, 4.93F, 19.08F);
            path.quadTo(3.58F, 17.73F, 2.79F, 15.9F);
            path.reflectiveQuadTo(2.0F, 12.0F);
            path.quadTo(2.0F, 9.92F, 2.79F, 8.1F);
            path.quadTo(3.58F, 6.27F, 4.93F, 4.93F);
            path.quadTo(6.28F, 3.57F, 8.1F, 2.79F);
            path.quadTo(9.93F, 2.0F, 12.0F, 2.0F);
            path.reflectiveQuadToRelative(3.9F, 0.79F);
            path.reflectiveQuadToRelative(3.17F, 2.14F);
            path.quadToRelative(1.35F, 1.35F, 2.14F, 3.17F);
            path.quadTo(22.0F, 9.92F, 22.0F, 12.0F);
            path.reflectiveQuadToRelative(-0.79F, 3.9F);
            path.reflectiveQuadToRelative(-2.14F, 3.17F);
            path.quadToRelative(-1.35F, 1.35F, -3.17F, 2.14F);
            path.reflectiveQuadTo(12.0F, 22.0F);
            path.close();
            // These last two groups also close the first list built in getError, but not the
            // second.
            path.moveToRelative(0.0F, -2.0F);
            path.quadToRelative(3.35F, 0.0F, 5.68F, -2.32F);
            path.reflectiveQuadTo(20.0F, 12.0F);
            path.reflectiveQuadTo(17.68F, 6.32F);
            path.reflectiveQuadTo(12.0F, 4.0F);
            path.reflectiveQuadTo(6.33F, 6.32F);
            path.reflectiveQuadTo(4.0F, 12.0F);
            path.reflectiveQuadToRelative(2.33F, 5.68F);
            path.reflectiveQuadTo(12.0F, 20.0F);
            path.close();
            path.moveToRelative(0.0F, -8.0F);
            path.close();

            // path.nodes goes to addPath with the builder and fill.
            VectorImageBuilder.addPath(builder, path.nodes, fill);
            // The value is taken from builder.build() only after addPath has received the path list
            // and fill; the same reference is then cached and returned.
            value = builder.build();
            // From here on, later calls and any other reader of IconStore.info get this object
            // rather than a new build.
            IconStore.info = value;
        }
        return value;
    }

    /**
     * Same cache-then-build steps as getInfo, using ErrorIconHolder.history, a class that also
     * holds the error icon returned by getError.
     */
    private static VectorImage getHistory() {
        VectorImage value = ErrorIconHolder.history;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("history");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            // Two groups: the first runs from this moveTo call to the first close(), the second
            // starts at the moveToRelative call.
            path.moveTo(12.0F, 21.0F);
            path.quadTo(8.55F, 21.0F, 5.99F, 18.71F);
            path.quadTo(3.43F, 16.43F, 3.05F, 13.0F);
            path.horizontalLineTo(5.1F);
            path.quadToRelative(0.35F, 2.6F, 2.31F, 4.3F);
            path.reflectiveQuadTo(12.0F, 19.0F);
            path.quadToRelative(2.93F, 0.0F, 4.96F, -2.04F);
            path.quadTo(19.0F, 14.93F, 19.0F, 12.0F);
            path.quadTo(19.0F, 9.07F, 16.96F, 7.04F);
            path.reflectiveQuadTo(12.0F, 5.0F);
            path.quadTo(10.28F, 5.0F, 8.78F, 5.8F);
            path.reflectiveQuadTo(6.25F, 8.0F);
            path.horizontalLineTo(9.0F);
            path.verticalLineToRelative(2.0F);
            path.horizontalLineTo(3.0F);
            path.verticalLineTo(4.0F);
            path.horizontalLineTo(5.0F);
            path.verticalLineTo(6.35F);
            path.quadTo(6.28F, 4.75F, 8.11F, 3.88F);
            path.reflectiveQuadTo(12.0F, 3.0F);
            path.quadToRelative(1.88F, 0.0F, 3.51F, 0.71F);
            path.reflectiveQuadToRelative(2.85F, 1.93F);
            path.reflectiveQuadToRelative(1.93F, 2.85F);
            path.reflectiveQuadTo(21.0F, 12.0F);
            path.reflectiveQuadToRelative(-0.71F, 3.51F);
            path.reflectiveQuadToRelative(-1.93F, 2.85F);
            path.reflectiveQuadToRelative(-2.85F, 1.93F);
            path.reflectiveQuadTo(12.0F, 21.0F);
            path.close();
            path.moveToRelative(2.8F, -4.8F);
            path.lineTo(11.0F, 12.4F);
            path.verticalLineTo(7.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineToRelative(4.6F);
            path.lineToRelative(3.2F, 3.2F);
            path.lineToRelative(-1.4F, 1.4F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            ErrorIconHolder.history = value;
        }
        return value;
    }

    /**
     * Caches in CheckIconHolder.home; getCheck also writes CheckIconHolder.check, so that class
     * ends up holding two icons.
     */
    private static VectorImage getHome() {
        VectorImage value = CheckIconHolder.home;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("home");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            // Three groups; the last is only a moveToRelative call and close(), with no other steps
            // between them.
            path.moveTo(6.0F, 19.0F);
            path.horizontalLineTo(9.0F);
            path.verticalLineTo(13.0F);
            path.horizontalLineToRelative(6.0F);
            path.verticalLineToRelative(6.0F);
            path.horizontalLineToRelative(3.0F);
            path.verticalLineTo(10.0F);
            path.lineTo(12.0F, 5.5F);
            path.lineTo(6.0F, 10.0F);
            path.verticalLineToRelative(9.0F);
            path.close();
            path.moveTo(4.0F, 21.0F);
            path.verticalLineTo(9.0F);
            path.lineTo(12.0F, 3.0F);
            path.lineToRelative(8.0F, 6.0F);
            path.verticalLineTo(21.0F);
            path.horizontalLineTo(13.0F);
            path.verticalLineTo(15.0F);
            path.horizontalLineTo(11.0F);
            path.verticalLineToRelative(6.0F);
            path.horizontalLineTo(4.0F);
            path.close();
            path.moveToRelative(8.0F, -8.75F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            CheckIconHolder.home = value;
        }
        return value;
    }

    private static VectorImage getFileExport() {
        VectorImage value = FileExportIconHolder.fileExport;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("file_export");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            // This first group is a single moveTo call followed by close() with nothing between;
            // the two groups after it carry the rest of the calls.
            path.moveTo(12.0F, 12.0F);
            path.close();
            path.moveTo(5.05F, 22.38F);
            path.lineTo(3.65F, 20.95F);
            path.lineTo(6.6F, 18.0F);
            path.horizontalLineTo(4.35F);
            path.verticalLineTo(16.0F);
            path.horizontalLineTo(10.0F);
            path.verticalLineToRelative(5.65F);
            path.horizontalLineTo(8.0F);
            path.verticalLineTo(19.43F);
            path.lineTo(5.05F, 22.38F);
            path.close();
            path.moveTo(12.0F, 22.0F);
            path.verticalLineTo(20.0F);
            path.horizontalLineToRelative(6.0F);
            path.verticalLineTo(9.0F);
            path.horizontalLineTo(13.0F);
            path.verticalLineTo(4.0F);
            path.horizontalLineTo(6.0F);
            path.verticalLineTo(14.0F);
            path.horizontalLineTo(4.0F);
            path.verticalLineTo(4.0F);
            path.quadTo(4.0F, 3.17F, 4.59F, 2.59F);
            path.reflectiveQuadTo(6.0F, 2.0F);
            path.horizontalLineToRelative(8.0F);
            path.lineToRelative(6.0F, 6.0F);
            path.verticalLineTo(20.0F);
            path.quadToRelative(0.0F, 0.82F, -0.59F, 1.41F);
            path.reflectiveQuadTo(18.0F, 22.0F);
            path.horizontalLineTo(12.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            FileExportIconHolder.fileExport = value;
        }
        return value;
    }

    /**
     * Caches in RefreshIconHolder.refresh; all its calls form one group with a single close() at
     * the end, as in the two arrow getters.
     */
    private static VectorImage getRefresh() {
        VectorImage value = RefreshIconHolder.refresh;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("refresh");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(12.0F, 20.0F);
            path.quadTo(8.65F, 20.0F, 6.33F, 17.68F);
            path.reflectiveQuadTo(4.0F, 12.0F);
            path.reflectiveQuadTo(6.33F, 6.32F);
            path.reflectiveQuadTo(12.0F, 4.0F);
            path.quadToRelative(1.73F, 0.0F, 3.3F, 0.71F);
            path.quadTo(16.88F, 5.43F, 18.0F, 6.75F);
            path.verticalLineTo(4.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineToRelative(7.0F);
            path.horizontalLineTo(13.0F);
            path.verticalLineTo(9.0F);
            path.horizontalLineToRelative(4.2F);
            path.quadTo(16.4F, 7.6F, 15.01F, 6.8F);
            path.reflectiveQuadTo(12.0F, 6.0F);
            path.quadTo(9.5F, 6.0F, 7.75F, 7.75F);
            path.reflectiveQuadTo(6.0F, 12.0F);
            path.reflectiveQuadToRelative(1.75F, 4.25F);
            path.reflectiveQuadTo(12.0F, 18.0F);
            path.quadToRelative(1.93F, 0.0F, 3.48F, -1.1F);
            path.reflectiveQuadTo(17.65F, 14.0F);
            path.horizontalLineToRelative(2.1F);
            path.quadToRelative(-0.7F, 2.65F, -2.85F, 4.32F);
            path.reflectiveQuadTo(12.0F, 20.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            RefreshIconHolder.refresh = value;
        }
        return value;
    }

    /**
     * Records the most groups of any getter here, seven in all: four with drawing steps followed
     * by three that contain only a moveTo call and close().
     */
    private static VectorImage getShare() {
        VectorImage value = ShareIconHolder.share;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("share");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(17.0F, 22.0F);
            path.quadToRelative(-1.25F, 0.0F, -2.13F, -0.88F);
            path.reflectiveQuadTo(14.0F, 19.0F);
            path.quadToRelative(0.0F, -0.15F, 0.08F, -0.7F);
            path.lineTo(7.05F, 14.2F);
            path.quadToRelative(-0.4F, 0.38F, -0.93F, 0.59F);
            path.reflectiveQuadTo(5.0F, 15.0F);
            path.quadTo(3.75F, 15.0F, 2.88F, 14.13F);
            path.reflectiveQuadTo(2.0F, 12.0F);
            path.reflectiveQuadTo(2.88F, 9.88F);
            path.reflectiveQuadTo(5.0F, 9.0F);
            path.quadTo(5.6F, 9.0F, 6.13F, 9.21F);
            path.reflectiveQuadTo(7.05F, 9.8F);
            path.lineTo(14.08F, 5.7F);
            path.quadTo(14.03F, 5.52F, 14.01F, 5.36F);
            path.reflectiveQuadTo(14.0F, 5.0F);
            path.quadTo(14.0F, 3.75F, 14.88F, 2.88F);
            path.reflectiveQuadTo(17.0F, 2.0F);
            path.reflectiveQuadToRelative(2.13F, 0.88F);
            path.reflectiveQuadTo(20.0F, 5.0F);
            path.reflectiveQuadTo(19.13F, 7.13F);
            path.reflectiveQuadTo(17.0F, 8.0F);
            path.quadTo(16.4F, 8.0F, 15.88F, 7.79F);
            path.reflectiveQuadTo(14.95F, 7.2F);
            path.lineTo(7.93F, 11.3F);
            path.quadToRelative(0.05F, 0.18F, 0.06F, 0.34F);
            path.reflectiveQuadTo(8.0F, 12.0F);
            path.reflectiveQuadTo(7.99F, 12.36F);
            path.reflectiveQuadTo(7.93F, 12.7F);
            path.lineToRelative(7.03F, 4.1F);
            path.quadToRelative(0.4F, -0.38F, 0.92F, -0.59F);
            path.reflectiveQuadTo(17.0F, 16.0F);
            path.quadToRelative(1.25F, 0.0F, 2.13F, 0.88F);
            path.reflectiveQuadTo(20.0F, 19.0F);
            path.reflectiveQuadToRelative(-0.88F, 2.13F);
            path.reflectiveQuadTo(17.0F, 22.0F);
            path.close();
            path.moveToRelative(0.0F, -2.0F);
            path.quadToRelative(0.43F, 0.0F, 0.71F, -0.29F);
            path.quadTo(18.0F, 19.43F, 18.0F, 19.0F);
            path.reflectiveQuadTo(17.71F, 18.29F);
            path.reflectiveQuadTo(17.0F, 18.0F);
            path.reflectiveQuadToRelative(-0.71F, 0.29F);
            path.reflectiveQuadTo(16.0F, 19.0F);
            path.reflectiveQuadToRelative(0.29F, 0.71F);
            path.reflectiveQuadTo(17.0F, 20.0F);
            path.close();
            path.moveTo(5.0F, 13.0F);
            path.quadToRelative(0.43F, 0.0F, 0.71F, -0.29F);
            path.quadTo(6.0F, 12.43F, 6.0F, 12.0F);
            path.reflectiveQuadTo(5.71F, 11.29F);
            path.reflectiveQuadTo(5.0F, 11.0F);
            path.quadTo(4.58F, 11.0F, 4.29F, 11.29F);
            path.reflectiveQuadTo(4.0F, 12.0F);
            path.reflectiveQuadToRelative(0.29F, 0.71F);
            path.reflectiveQuadTo(5.0F, 13.0F);
            path.close();
            path.moveTo(17.71F, 5.71F);
            path.quadTo(18.0F, 5.43F, 18.0F, 5.0F);
            path.reflectiveQuadTo(17.71F, 4.29F);
            path.reflectiveQuadTo(17.0F, 4.0F);
            path.reflectiveQuadTo(16.29F, 4.29F);
            path.reflectiveQuadTo(16.0F, 5.0F);
            path.reflectiveQuadToRelative(0.29F, 0.71F);
            path.reflectiveQuadTo(17.0F, 6.0F);
            path.reflectiveQuadTo(17.71F, 5.71F);
            path.close();
            // The three trailing groups, at (17, 19), (5, 12) and (17, 5), have no steps between
            // moveTo and close().
            path.moveTo(17.0F, 19.0F);
            path.close();
            path.moveTo(5.0F, 12.0F);
            path.close();
            path.moveTo(17.0F, 5.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            ShareIconHolder.share = value;
        }
        return value;
    }

    /**
     * Caches in DeleteIconHolder.delete.
     */
    private static VectorImage getDelete() {
        VectorImage value = DeleteIconHolder.delete;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("delete");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(7.0F, 21.0F);
            path.quadTo(6.18F, 21.0F, 5.59F, 20.41F);
            path.reflectiveQuadTo(5.0F, 19.0F);
            path.verticalLineTo(6.0F);
            path.horizontalLineTo(4.0F);
            path.verticalLineTo(4.0F);
            path.horizontalLineTo(9.0F);
            path.verticalLineTo(3.0F);
            path.horizontalLineToRelative(6.0F);
            path.verticalLineTo(4.0F);
            path.horizontalLineToRelative(5.0F);
            path.verticalLineTo(6.0F);
            path.horizontalLineTo(19.0F);
            path.verticalLineTo(19.0F);
            path.quadToRelative(0.0F, 0.82F, -0.59F, 1.41F);
            path.reflectiveQuadTo(17.0F, 21.0F);
            path.horizontalLineTo(7.0F);
            path.close();
            path.moveTo(17.0F, 6.0F);
            path.horizontalLineTo(7.0F);
            path.verticalLineTo(19.0F);
            path.horizontalLineTo(17.0F);
            path.verticalLineTo(6.0F);
            path.close();
            // This group and the next both use horizontalLineToRelative(2), verticalLineTo(8) and
            // verticalLineToRelative(9); they differ in the horizontalLineTo argument, 9 here
            // versus 13 there, and in starting with moveTo versus moveToRelative(4, 0).
            path.moveTo(9.0F, 17.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineTo(8.0F);
            path.horizontalLineTo(9.0F);
            path.verticalLineToRelative(9.0F);
            path.close();
            path.moveToRelative(4.0F, 0.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineTo(8.0F);
            path.horizontalLineTo(13.0F);
            path.verticalLineToRelative(9.0F);
            path.close();
            path.moveTo(7.0F, 6.0F);
            path.verticalLineTo(19.0F);
            path.verticalLineTo(6.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            DeleteIconHolder.delete = value;
        }
        return value;
    }

    /**
     * Caches in IconStore.code, the same class that holds the info and error icons.
     */
    private static VectorImage getCode() {
        VectorImage value = IconStore.code;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("code");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            // Two groups of mostly lineTo and lineToRelative calls: the first starts with
            // moveTo(8, 18), the second with moveToRelative(8, 0).
            path.moveTo(8.0F, 18.0F);
            path.lineTo(2.0F, 12.0F);
            path.lineTo(8.0F, 6.0F);
            path.lineTo(9.43F, 7.43F);
            path.lineToRelative(-4.6F, 4.6F);
            path.lineTo(9.4F, 16.6F);
            path.lineTo(8.0F, 18.0F);
            path.close();
            path.moveToRelative(8.0F, 0.0F);
            path.lineTo(14.58F, 16.58F);
            path.lineToRelative(4.6F, -4.6F);
            path.lineTo(14.6F, 7.4F);
            path.lineTo(16.0F, 6.0F);
            path.lineToRelative(6.0F, 6.0F);
            path.lineToRelative(-6.0F, 6.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            IconStore.code = value;
        }
        return value;
    }

    /**
     * Caches in BugReportIconHolder.bugReport; BugReportIconHolder also holds the upward arrow
     * written by getArrowUpward.
     */
    private static VectorImage getBugReport() {
        VectorImage value = BugReportIconHolder.bugReport;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("bug_report");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(12.0F, 19.0F);
            path.quadToRelative(1.65F, 0.0F, 2.83F, -1.18F);
            path.reflectiveQuadTo(16.0F, 15.0F);
            path.verticalLineTo(11.0F);
            path.quadTo(16.0F, 9.35F, 14.83F, 8.17F);
            path.reflectiveQuadTo(12.0F, 7.0F);
            path.reflectiveQuadTo(9.18F, 8.17F);
            path.reflectiveQuadTo(8.0F, 11.0F);
            path.verticalLineToRelative(4.0F);
            path.quadToRelative(0.0F, 1.65F, 1.18F, 2.82F);
            path.reflectiveQuadTo(12.0F, 19.0F);
            path.close();
            path.moveTo(10.0F, 16.0F);
            path.horizontalLineToRelative(4.0F);
            path.verticalLineTo(14.0F);
            path.horizontalLineTo(10.0F);
            path.verticalLineToRelative(2.0F);
            path.close();
            path.moveToRelative(0.0F, -4.0F);
            path.horizontalLineToRelative(4.0F);
            path.verticalLineTo(10.0F);
            path.horizontalLineTo(10.0F);
            path.verticalLineToRelative(2.0F);
            path.close();
            // This group holds only moveToRelative(2, 1) and close(), with no drawing steps of its
            // own; the long group after it then starts with moveToRelative(0, 8).
            path.moveToRelative(2.0F, 1.0F);
            path.close();
            path.moveToRelative(0.0F, 8.0F);
            path.quadTo(10.38F, 21.0F, 8.99F, 20.2F);
            path.reflectiveQuadTo(6.8F, 18.0F);
            path.horizontalLineTo(4.0F);
            path.verticalLineTo(16.0F);
            path.horizontalLineTo(6.1F);
            path.quadTo(6.03F, 15.5F, 6.01F, 15.0F);
            path.reflectiveQuadTo(6.0F, 14.0F);
            path.horizontalLineTo(4.0F);
            path.verticalLineTo(12.0F);
            path.horizontalLineTo(6.0F);
            path.quadTo(6.0F, 11.5F, 6.01F, 11.0F);
            path.reflectiveQuadTo(6.1F, 10.0F);
            path.horizontalLineTo(4.0F);
            path.verticalLineTo(8.0F);
            path.horizontalLineTo(6.8F);
            path.quadTo(7.15F, 7.43F, 7.59F, 6.93F);
            path.reflectiveQuadTo(8.6F, 6.05F);
            path.lineTo(7.0F, 4.4F);
            path.lineTo(8.4F, 3.0F);
            path.lineToRelative(2.15F, 2.15F);
            path.quadToRelative(0.7F, -0.22F, 1.43F, -0.22F);
            path.reflectiveQuadTo(13.4F, 5.15F);
            path.lineTo(15.6F, 3.0F);
            path.lineTo(17.0F, 4.4F);
            path.lineTo(15.35F, 6.05F);
            path.quadToRelative(0.57F, 0.38F, 1.04F, 0.86F);
            path.reflectiveQuadTo(17.2F, 8.0F);
            path.horizontalLineTo(20.0F);
            path.verticalLineToRelative(2.0F);
            path.horizontalLineTo(17.9F);
            path.quadToRelative(0.07F, 0.5F, 0.09F, 1.0F);
            path.reflectiveQuadTo(18.0F, 12.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineToRelative(2.0F);
            path.horizontalLineTo(18.0F);
            path.quadToRelative(0.0F, 0.5F, -0.01F, 1.0F);
            path.reflectiveQuadTo(17.9F, 16.0F);
            path.horizontalLineTo(20.0F);
            path.verticalLineToRelative(2.0F);
            path.horizontalLineTo(17.2F);
            path.quadToRelative(-0.8F, 1.4F, -2.19F, 2.2F);
            path.reflectiveQuadTo(12.0F, 21.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            BugReportIconHolder.bugReport = value;
        }
        return value;
    }

    /**
     * Builds its node list by hand rather than through a path object.
     */
    private static VectorImage getCheck() {
        // The check icon is cached in two places; both are filled here.
        if (CheckIconHolder.check == null) {
            VectorImageBuilder builder = new VectorImageBuilder("check");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            // The capacity 32 only sizes the list; eight nodes are added, so it never has to grow.
            ArrayList nodes = new ArrayList(32);

            // The list starts with a MoveTo at (9.55, 18), passes through five LineTo and
            // RelativeLineTo entries, returns to (9.55, 18) with a LineTo and ends with the shared
            // Close, which both lists here receive.
            nodes.add(new PathNode.MoveTo(9.55F, 18.0F));
            nodes.add(new PathNode.LineTo(3.85F, 12.3F));
            nodes.add(new PathNode.LineTo(5.28F, 10.88F));
            nodes.add(new PathNode.RelativeLineTo(4.28F, 4.28F));
            nodes.add(new PathNode.LineTo(18.73F, 5.97F));
            nodes.add(new PathNode.LineTo(20.15F, 7.4F));
            nodes.add(new PathNode.LineTo(9.55F, 18.0F));
            nodes.add(PathNode.Close.INSTANCE);

            VectorImageBuilder.addPath(builder, nodes, fill);
            // CheckIconHolder.check gets its own build result, never the value cached below, so
            // when both caches start null they end up with two separate objects built from
            // identical nodes.
            CheckIconHolder.check = builder.build();
        }
        // The constant comes from IconCache.check; if that is already set, its value is returned
        // unchanged even when the block above just built a new icon.
        VectorImage value = IconCache.check;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("check");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            ArrayList nodes = new ArrayList(32);

            // These nodes repeat the list above exactly; editing one without the other would make
            // the two cached check icons differ.
            nodes.add(new PathNode.MoveTo(9.55F, 18.0F));
            nodes.add(new PathNode.LineTo(3.85F, 12.3F));
            nodes.add(new PathNode.LineTo(5.28F, 10.88F));
            nodes.add(new PathNode.RelativeLineTo(4.28F, 4.28F));
            nodes.add(new PathNode.LineTo(18.73F, 5.97F));
            nodes.add(new PathNode.LineTo(20.15F, 7.4F));
            nodes.add(new PathNode.LineTo(9.55F, 18.0F));
            nodes.add(PathNode.Close.INSTANCE);

            VectorImageBuilder.addPath(builder, nodes, fill);
            value = builder.build();
            IconCache.check = value;
        }
        return value;
    }

    /**
     * Runs two builds under the name error: the first fills IconStore.error, the second fills
     * ErrorIconHolder.error and becomes the Error constant.
     */
    private static VectorImage getError() {
        // The ringed variant is cached separately; the plain one is returned.
        if (IconStore.error == null) {
            VectorImageBuilder builder = new VectorImageBuilder("error");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            // From here to the close() after the outer shape, the calls match the second build step
            // for step.
            path.moveTo(12.71F, 16.71F);
            path.quadTo(13.0F, 16.43F, 13.0F, 16.0F);
            path.reflectiveQuadTo(12.71F, 15.29F);
            path.reflectiveQuadTo(12.0F, 15.0F);
            path.reflectiveQuadToRelative(-0.71F, 0.29F);
            path.reflectiveQuadTo(11.0F, 16.0F);
            path.reflectiveQuadToRelative(0.29F, 0.71F);
            path.reflectiveQuadTo(12.0F, 17.0F);
            path.reflectiveQuadToRelative(0.71F, -0.29F);
            path.close();
            path.moveTo(11.0F, 13.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineTo(7.0F);
            path.horizontalLineTo(11.0F);
            path.verticalLineToRelative(6.0F);
            path.close();
            path.moveToRelative(1.0F, 9.0F);
            path.quadTo(9.93F, 22.0F, 8.1F, 21.21F);
            path.quadTo(6.28F, 20.43F, 4.93F, 19.08F);
            path.quadTo(3.58F, 17.73F, 2.79F, 15.9F);
            path.reflectiveQuadTo(2.0F, 12.0F);
            path.quadTo(2.0F, 9.92F, 2.79F, 8.1F);
            path.quadTo(3.58F, 6.27F, 4.93F, 4.93F);
            path.quadTo(6.28F, 3.57F, 8.1F, 2.79F);
            path.quadTo(9.93F, 2.0F, 12.0F, 2.0F);
            path.reflectiveQuadToRelative(3.9F, 0.79F);
            path.reflectiveQuadToRelative(3.17F, 2.14F);
            path.quadToRelative(1.35F, 1.35F, 2.14F, 3.17F);
            path.quadTo(22.0F, 9.92F, 22.0F, 12.0F);
            path.reflectiveQuadToRelative(-0.79F, 3.9F);
            path.reflectiveQuadToRelative(-2.14F, 3.17F);
            path.quadToRelative(-1.35F, 1.35F, -3.17F, 2.14F);
            path.reflectiveQuadTo(12.0F, 22.0F);
            path.close();
            // These two extra groups are the part the second build omits, and they are identical
            // to the last two groups of getInfo.
            path.moveToRelative(0.0F, -2.0F);
            path.quadToRelative(3.35F, 0.0F, 5.68F, -2.32F);
            path.reflectiveQuadTo(20.0F, 12.0F);
            path.reflectiveQuadTo(17.68F, 6.32F);
            path.reflectiveQuadTo(12.0F, 4.0F);
            path.reflectiveQuadTo(6.33F, 6.32F);
            path.reflectiveQuadTo(4.0F, 12.0F);
            path.reflectiveQuadToRelative(2.33F, 5.68F);
            path.reflectiveQuadTo(12.0F, 20.0F);
            path.close();
            path.moveToRelative(0.0F, -8.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            IconStore.error = builder.build();
        }
        // Checked separately from IconStore.error, so either cache can be filled while the other
        // is still null; the return value depends only on this one.
        VectorImage value = ErrorIconHolder.error;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("error");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(12.71F, 16.71F);
            path.quadTo(13.0F, 16.43F, 13.0F, 16.0F);
            path.reflectiveQuadTo(12.71F, 15.29F);
            path.reflectiveQuadTo(12.0F, 15.0F);
            path.reflectiveQuadToRelative(-0.71F, 0.29F);
            path.reflectiveQuadTo(11.0F, 16.0F);
            path.reflectiveQuadToRelative(0.29F, 0.71F);
            path.reflectiveQuadTo(12.0F, 17.0F);
            path.reflectiveQuadToRelative(0.71F, -0.29F);
            path.close();
            path.moveTo(11.0F, 13.0F);
            path.horizontalLineToRelative(2.0F);
            path.verticalLineTo(7.0F);
            path.horizontalLineTo(11.0F);
            path.verticalLineToRelative(6.0F);
            path.close();
            path.moveToRelative(1.0F, 9.0F);
            path.quadTo(9.93F, 22.0F, 8.1F, 21.21F);
            path.quadTo(6.28F, 20.43F, 4.93F, 19.08F);
            path.quadTo(3.58F, 17.73F, 2.79F, 15.9F);
            path.reflectiveQuadTo(2.0F, 12.0F);
            path.quadTo(2.0F, 9.92F, 2.79F, 8.1F);
            path.quadTo(3.58F, 6.27F, 4.93F, 4.93F);
            path.quadTo(6.28F, 3.57F, 8.1F, 2.79F);
            path.quadTo(9.93F, 2.0F, 12.0F, 2.0F);
            path.reflectiveQuadToRelative(3.9F, 0.79F);
            path.reflectiveQuadToRelative(3.17F, 2.14F);
            path.quadToRelative(1.35F, 1.35F, 2.14F, 3.17F);
            path.quadTo(22.0F, 9.92F, 22.0F, 12.0F);
            path.reflectiveQuadToRelative(-0.79F, 3.9F);
            path.reflectiveQuadToRelative(-2.14F, 3.17F);
            path.quadToRelative(-1.35F, 1.35F, -3.17F, 2.14F);
            path.reflectiveQuadTo(12.0F, 22.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            ErrorIconHolder.error = value;
        }
        return value;
    }

    /**
     * Caches in QuestionMarkIconHolder.questionMark; two groups, the second starting at
     * moveTo(12, 22).
     */
    private static VectorImage getQuestionMark() {
        VectorImage value = QuestionMarkIconHolder.questionMark;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("question_mark");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(10.6F, 16.0F);
            path.quadToRelative(0.0F, -2.03F, 0.36F, -2.91F);
            path.reflectiveQuadTo(12.5F, 11.15F);
            path.quadToRelative(1.03F, -0.9F, 1.56F, -1.56F);
            path.reflectiveQuadTo(14.6F, 8.07F);
            path.quadToRelative(0.0F, -1.02F, -0.69F, -1.7F);
            path.reflectiveQuadTo(12.0F, 5.7F);
            path.quadToRelative(-1.27F, 0.0F, -1.94F, 0.77F);
            path.reflectiveQuadTo(9.13F, 8.05F);
            path.lineTo(6.55F, 6.95F);
            path.quadTo(7.08F, 5.35F, 8.48F, 4.17F);
            path.reflectiveQuadTo(12.0F, 3.0F);
            path.quadToRelative(2.63F, 0.0F, 4.04F, 1.46F);
            path.quadToRelative(1.41F, 1.46F, 1.41F, 3.51F);
            path.quadToRelative(0.0F, 1.25F, -0.54F, 2.14F);
            path.reflectiveQuadToRelative(-1.69F, 2.01F);
            path.quadTo(14.0F, 13.3F, 13.74F, 13.91F);
            path.reflectiveQuadTo(13.48F, 16.0F);
            path.horizontalLineTo(10.6F);
            path.close();
            path.moveTo(12.0F, 22.0F);
            path.quadToRelative(-0.82F, 0.0F, -1.41F, -0.59F);
            path.reflectiveQuadTo(10.0F, 20.0F);
            path.reflectiveQuadToRelative(0.59F, -1.41F);
            path.reflectiveQuadTo(12.0F, 18.0F);
            path.reflectiveQuadToRelative(1.41F, 0.59F);
            path.quadTo(14.0F, 19.18F, 14.0F, 20.0F);
            path.reflectiveQuadToRelative(-0.59F, 1.41F);
            path.reflectiveQuadTo(12.0F, 22.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            QuestionMarkIconHolder.questionMark = value;
        }
        return value;
    }

    /**
     * Builds nothing itself and has no cache check: it runs ArrowIconHolder.prepareIcons() and
     * then returns whatever UiSupport.getCommitIcon() gives, null included.
     */
    private static VectorImage getSettings() {
        // Runs before the call below. Because Settings is initialized before ArrowDownward,
        // anything this call leaves in ArrowIconHolder.arrowDownward is what getArrowDownward
        // later finds and returns instead of building.
        ArrowIconHolder.prepareIcons();
        return UiSupport.getCommitIcon();
    }

    /**
     * Caches in BugReportIconHolder.arrowUpward; a single group starting at moveTo(11, 20).
     */
    private static VectorImage getArrowUpward() {
        VectorImage value = BugReportIconHolder.arrowUpward;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("arrow_upward");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(11.0F, 20.0F);
            path.verticalLineTo(7.82F);
            path.lineToRelative(-5.6F, 5.6F);
            path.lineTo(4.0F, 12.0F);
            path.lineTo(12.0F, 4.0F);
            path.lineToRelative(8.0F, 8.0F);
            path.lineToRelative(-1.4F, 1.42F);
            path.lineTo(13.0F, 7.82F);
            path.verticalLineTo(20.0F);
            path.horizontalLineTo(11.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            BugReportIconHolder.arrowUpward = value;
        }
        return value;
    }

    /**
     * Caches in ArrowIconHolder.arrowDownward, the class whose prepareIcons() getSettings calls
     * just before this getter runs during initialization.
     */
    private static VectorImage getArrowDownward() {
        VectorImage value = ArrowIconHolder.arrowDownward;
        if (value == null) {
            VectorImageBuilder builder = new VectorImageBuilder("arrow_downward");

            SolidFill fill = new SolidFill(ColorValues.defaultFill);
            PathCommands path = new PathCommands((byte) 21);

            path.moveTo(11.0F, 4.0F);
            path.verticalLineTo(16.18F);
            path.lineTo(5.4F, 10.58F);
            path.lineTo(4.0F, 12.0F);
            path.lineToRelative(8.0F, 8.0F);
            path.lineToRelative(8.0F, -8.0F);
            path.lineTo(18.6F, 10.58F);
            path.lineTo(13.0F, 16.18F);
            path.verticalLineTo(4.0F);
            path.horizontalLineTo(11.0F);
            path.close();

            VectorImageBuilder.addPath(builder, path.nodes, fill);
            value = builder.build();
            ArrowIconHolder.arrowDownward = value;
        }
        return value;
    }

    /**
     * Static initializers run in textual order, so Info is built first and ArrowDownward last. The
     * getters are private and called only from here, so each runs once per class initialization. A
     * getter that throws stops initialization, and the later fields are never assigned.
     */
    public static final VectorImage Info = getInfo();
    public static final VectorImage History = getHistory();
    public static final VectorImage Home = getHome();
    public static final VectorImage FileExport = getFileExport();
    public static final VectorImage Refresh = getRefresh();
    public static final VectorImage Share = getShare();
    public static final VectorImage Delete = getDelete();
    public static final VectorImage Code = getCode();
    public static final VectorImage BugReport = getBugReport();
    /**
     * Check takes the IconCache.check object, not CheckIconHolder.check, even though its getter
     * fills both.
     */
    public static final VectorImage Check = getCheck();
    /**
     * Error is the build without the last two groups; the build that has them is reachable only
     * through IconStore.error.
     */
    public static final VectorImage Error = getError();
    public static final VectorImage QuestionMark = getQuestionMark();
    /**
     * Settings is the only constant not built in this class; its value is whatever
     * UiSupport.getCommitIcon() returns.
     */
    public static final VectorImage Settings = getSettings();
    public static final VectorImage ArrowUpward = getArrowUpward();
    public static final VectorImage ArrowDownward = getArrowDownward();
}
