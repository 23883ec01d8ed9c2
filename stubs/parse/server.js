// Stand-in for the app's hosted Parse backend (test code, not the app): the real parse-server,
// on a PostgreSQL database, listening on 127.0.0.1 only. Started by ParseBackend.java (tests and
// the start command) from a throw-away folder, where the uploaded files are kept (files/).
// Env: PARSE_DB (postgres URI), PARSE_PORT (default 1337).
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
// the URL the app's Parse SDK uses (string resource parse_server_url); it goes into every file url
const url = `http://localhost:${port}/parse`;

ParseServer.startApp({
  databaseURI: process.env.PARSE_DB,
  appId: 'smartport',
  clientKey: 'smartport-client',
  masterKey: 'smartport-master',
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL: url,
  publicServerURL: url,
  filesAdapter: new FSFilesAdapter(),
  mountPath: '/parse',
  host: '127.0.0.1',
  port,
  logLevel: 'warn',
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
