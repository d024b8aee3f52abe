/*
 * Routes PROJECT subcommands by keyword to their handler objects. The router requires access level
 * 4 before any subcommand runs. Each keyword maps to one command object created when the router is
 * constructed. Two listing handlers are kept apart under the keywords "dir" and "list". The other
 * keywords cover the project lifecycle: load, save, close, start, stop, new, delete, rename, copy,
 * archive, restore, and "use" to select a project.
 */
package com.brinono.cgate.project;

import unnamed.AccessLevel;
import unnamed.ArchiveProjectCommand;
import unnamed.ProjectCloseCommand;
import unnamed.ProjectRestoreCommand;
import unnamed.ProjectCopyCommand;
import unnamed.StopProjectCommand;
import unnamed.ProjectListCommand;
import unnamed.RenameProjectCommand;
import unnamed.ProjectDeleteCommand;
import unnamed.ProjectListCommand2;
import unnamed.ProjectSaveCommand;
import unnamed.ProjectUseCommand;
import unnamed.ProjectLoadCommand;
import unnamed.ProjectStartCommand;
import unnamed.CommandRouter;
import unnamed.ProjectNewCommand;

public class ProjectCommand extends CommandRouter {
	public ProjectCommand() {
		// One access level on the router covers every subcommand registered below.
		accessControl = new AccessLevel(4);
		name = "PROJECT";
		register("dir", new ProjectListCommand());
		register("list", new ProjectListCommand2());
		register("delete", new ProjectDeleteCommand());
		register("use", new ProjectUseCommand());
		register("load", new ProjectLoadCommand());
        register("save", new ProjectSaveCommand());
        register("close", new ProjectCloseCommand());
        register("start", new ProjectStartCommand());
        register("stop", new StopProjectCommand());
        register("rename", new RenameProjectCommand());
        register("copy", new ProjectCopyCommand());
        register("archive", new ArchiveProjectCommand());
        register("restore", new ProjectRestoreCommand());
        register("new", new ProjectNewCommand());
	}
}
