/*
 * Builds the PP command router for parameter programming. It sets access level 5, one above PORT's
 * 4, names the router PP and registers each subcommand handler under a keyword. A keyword can
 * differ from its handler's class name, so the table below is the only place that links them.
 */
package com.brinono.cgate.cbus.pp;

import unnamed.AccessLevel;
import unnamed.CancelLockCommand;
import unnamed.CatalogInfoCommand;
import unnamed.CommandRouter;
import unnamed.CopyCommand;
import unnamed.GetCatalogNumbersCommand;
import unnamed.GetUnitCatalogCommand;
import unnamed.GetUnitSpecCommand;
import unnamed.ListSessionsCommand;
import unnamed.LockCommand2;
import unnamed.PPCheckPatchCommand;
import unnamed.PPDebugCommand;
import unnamed.PPGetRawDataCommand;
import unnamed.PPLoadCommand;
import unnamed.PPStartCommand;
import unnamed.ParameterProgramNewCommand;
import unnamed.ParameterProgramSaveCommand;
import unnamed.ParameterProgrammingEndCommand;
import unnamed.PatchWriteCommand;
import unnamed.PpLoadFromFileCommand;
import unnamed.ProgInfoCommand;
import unnamed.ProgrammingGetCommand;
import unnamed.ReloadCatalogCommand;
import unnamed.ResetDefaultsCommand;
import unnamed.SetParamCommand;
import unnamed.SetRawDataCommand;
import unnamed.UnlockCommand;
import unnamed.VersionCommand;

/**
 * Routes the PP (parameter programming) subcommands behind AccessLevel 5.
 */
public class PPCommand extends CommandRouter
{
    public PPCommand()
    {
        accessControl = new AccessLevel(5);
        name = "PP";
        // The lock, unlock and cancel_lock handlers are registered as three separate commands.
        register("lock", new LockCommand2());
        register("unlock", new UnlockCommand());
        register("cancel_lock", new CancelLockCommand());
        register("catalog_info", new CatalogInfoCommand());
        register("copy", new CopyCommand());
        register("get_catalog_numbers", new GetCatalogNumbersCommand());
        register("get_unit_catalog", new GetUnitCatalogCommand());
        register("get_unit_spec", new GetUnitSpecCommand());
        // The keyword "units" is served by ListSessionsCommand.
        register("units", new ListSessionsCommand());
        register("debug", new PPDebugCommand());
        register("load", new PPLoadCommand());
        register("start", new PPStartCommand());
        // The keywords "new", "save" and "end" go to the ParameterProgram handler classes, not to
        // classes named after the keywords.
        register("new", new ParameterProgramNewCommand());
        register("save", new ParameterProgramSaveCommand());
        register("end", new ParameterProgrammingEndCommand());
        register("write_patch", new PatchWriteCommand());
        register("load_from_file", new PpLoadFromFileCommand());
        // The keyword "info" is served by ProgInfoCommand and "get" by ProgrammingGetCommand.
        register("info", new ProgInfoCommand());
        register("get", new ProgrammingGetCommand());
        register("reload_catalog", new ReloadCatalogCommand());
        register("reset_to_defaults", new ResetDefaultsCommand());
        register("set", new SetParamCommand());
        register("set_raw_data", new SetRawDataCommand());
        // get_raw_data and set_raw_data are separate handlers, paired by keyword only.
        register("get_raw_data", new PPGetRawDataCommand());
        register("check_patch", new PPCheckPatchCommand());
        // The keyword "patch_version" maps to VersionCommand.
        register("patch_version", new VersionCommand());
    }
}
