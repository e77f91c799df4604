// Starts the stand-in servers on one port of 127.0.0.1: the Parse back end (the real Parse Server
// on PostgreSQL, with the cloud code stand-in in cloud.js) under /parse, its web pages, the Mojang
// API under /mojang, the skin upload service and the update check.
const express = require('express');
const { ParseServer } = require('parse-server');
const config = require('./config.json');

const port = Number(process.env.STUB_PORT || config.port);
const baseUrl = `http://127.0.0.1:${port}`;
process.env.STUB_URL = baseUrl;

// Columns the cloud code and the app query before any object may have set them (PostgreSQL
// refuses a query on a column that the class does not have yet).
const QUERIED = {
  _User: { displayName: 'String', acknowledged: 'Boolean', canPostSkins: 'Boolean', canUseComments: 'Boolean' },
  Skin: { name: 'String', hidden: 'Boolean', featured: 'Boolean', user: ['Pointer', '_User'], votes_positive: 'Number', hash: 'String' },
  SkinVote: { skinId: 'String', userId: 'String', state: 'Number' },
  AccessToken: { token: 'String', type: 'String', user: ['Pointer', '_User'] },
};

async function ensureSchema() {
  for (const [className, fields] of Object.entries(QUERIED)) {
    const schema = new Parse.Schema(className);
    const existing = await schema.get().catch(() => null);
    for (const [name, type] of Object.entries(fields)) {
      if (existing && existing.fields[name]) continue;
      if (Array.isArray(type)) schema.addPointer(name, type[1]);
      else schema.addField(name, type);
    }
    await (existing ? schema.update() : schema.save());
  }
}

async function main() {
  const parse = new ParseServer({
    databaseURI: process.env.DATABASE_URI || config.databaseURI,
    cloud: `${__dirname}/cloud.js`,
    appId: config.appId,
    clientKey: config.clientKey,
    masterKey: config.masterKey,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: `${baseUrl}/parse`,
    allowClientClassCreation: true,
    enableInsecureAuthAdapters: false,
    logLevel: 'error',
    logsFolder: null,
  });
  await parse.start();

  const app = express();
  app.use('/parse', parse.app);
  app.use('/mojang', require('./mojang')(baseUrl));
  app.use(require('./upload')(baseUrl));
  app.use(require('./update')());
  app.use(require('./pages')());
  await new Promise((resolve) => app.listen(port, '127.0.0.1', resolve));
  await ensureSchema();
  console.log(`stand-ins listening on ${baseUrl}`);
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
